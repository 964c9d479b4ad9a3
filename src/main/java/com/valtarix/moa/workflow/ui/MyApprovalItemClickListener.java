package com.valtarix.moa.workflow.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.webview.CustomBrowserActivity;

class MyApprovalItemClickListener implements View.OnClickListener {

    final MyApprovalActivity.ApprovalListAdapter adapter;
    final int position;

    MyApprovalItemClickListener(MyApprovalActivity.ApprovalListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed at bind time and indexes items at click time. The item's url
        // is sent as the url extra.
        Intent intent = new Intent(adapter.activity, CustomBrowserActivity.class);
        intent.putExtra("url", adapter.activity.items.get(position).url);
        adapter.activity.startActivity(intent);
    }
}
