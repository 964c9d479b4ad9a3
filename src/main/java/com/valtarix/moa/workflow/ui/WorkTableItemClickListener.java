/*
 * Opens a work table entry in the in-app browser, passing the entry's title and url as extras. The
 * entry object is captured when the listener is created, so a tap opens that entry even if the
 * list changes afterwards.
 */
package com.valtarix.moa.workflow.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.webview.CustomBrowserActivity;

class WorkTableItemClickListener implements View.OnClickListener {

    final MoreWorkflowActivity.WorkTableAdapter adapter;
    final RemoteCtrlData.WorkTableItem item;

    WorkTableItemClickListener(MoreWorkflowActivity.WorkTableAdapter adapter, RemoteCtrlData.WorkTableItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, CustomBrowserActivity.class);
        intent.putExtra("title", item.mTitle);
        intent.putExtra("url", item.mUrl);
        adapter.activity.startActivity(intent);
    }
}
