package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.webview.CustomBrowserActivity;

class ProblemClickListener implements View.OnClickListener {

    final CommonProblemsFragment.ProblemAdapter adapter;
    final int position;

    ProblemClickListener(CommonProblemsFragment.ProblemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getActivity(), CustomBrowserActivity.class);
        // Reads the list at tap time, so position must still index into the fragment's current
        // problems.
        intent.putExtra("url", adapter.fragment.problems.get(position).value);
        adapter.fragment.getActivity().startActivity(intent);
        StatisticsManager.getInstance().logEvent("question_answer");
    }
}
