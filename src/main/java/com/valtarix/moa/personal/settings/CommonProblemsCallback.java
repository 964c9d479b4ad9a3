package com.valtarix.moa.personal.settings;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.personal.request.RequestManager;

import java.util.ArrayList;

import com.valtarix.moa.personal.data.KeyValue;

class CommonProblemsCallback implements RequestManager.QuestionCallback {

    final CommonProblemsFragment fragment;

    CommonProblemsCallback(CommonProblemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayList<KeyValue> problems) {
        fragment.problems = problems;
        fragment.problemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(int exception, int httpCode, int localException, String desc) {
        // No failure message appears when the fragment is detached or its activity is not a
        // BaseActivity.
        if (fragment.getActivity() != null && fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).showRequestFail(exception, httpCode, localException, desc, false);
        }
    }
}
