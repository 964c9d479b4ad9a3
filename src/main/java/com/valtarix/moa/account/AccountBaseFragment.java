/*
 * Shared base for the account fragments that forwards step changes, header updates, the progress
 * dialog, request errors and bindRongIM to the hosting AccountMainActivity. Every forwarding
 * method first checks that getActivity() is an AccountMainActivity and otherwise does nothing, so
 * a call made while detached or under another host is dropped rather than thrown. When its view is
 * destroyed it also hides the soft keyboard.
 */
package com.valtarix.moa.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.account.data.AccountData;

public class AccountBaseFragment extends OBBaseFragment {

    public void goToStep2(String instructionCode, Bundle params2, boolean needAffect) {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof AccountMainActivity) {
            ((AccountMainActivity) activity).goToStep(instructionCode, params2, needAffect);
        }
    }

    public void updateHeader(String headerTitle, boolean needBackButton) {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof AccountMainActivity) {
            ((AccountMainActivity) activity).updateHeaderSection(headerTitle, needBackButton);
        }
    }

    public void showProgress(int msgId) {
        FragmentActivity a = getActivity();
        if (null != a && a instanceof AccountMainActivity) {
            ((AccountMainActivity) a).showProgressDialog(msgId);
        }
    }

    public void dismissProgress() {
        FragmentActivity a = getActivity();
        if (null != a && a instanceof AccountMainActivity) {
            ((AccountMainActivity) a).dismissProgressDialog();
        }
    }

    public void showRequestFail2(int errorCategory, int errorType, int errorCode,
                                 String errorMessage) {
        FragmentActivity a = getActivity();
        if (null != a && a instanceof AccountMainActivity) {
            ((AccountMainActivity) a).showRequestFail(errorCategory, errorType, errorCode, errorMessage);
        }
    }

    public void bindRongIM2(AccountData user) {
        FragmentActivity a = getActivity();
        if (null != a && a instanceof AccountMainActivity) {
            ((AccountMainActivity) a).bindRongIM(user);
        }
    }

    /**
     * Returns false unless a subclass overrides it to claim the back press for itself.
     */
    protected boolean shouldHandleBack() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // getActivity() and getView() are used without checks here, so this needs the fragment
        // still attached and its view still set when super.onDestroyView returns.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the hide request to this fragment's view; flag 0 adds no extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

}
