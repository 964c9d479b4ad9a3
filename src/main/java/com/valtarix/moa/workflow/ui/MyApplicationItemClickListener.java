package com.valtarix.moa.workflow.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.webview.CustomBrowserActivity;

class MyApplicationItemClickListener implements View.OnClickListener {

    final MyApplicationActivity.ApplicationAdapter adapter;
    final int position;

    MyApplicationItemClickListener(MyApplicationActivity.ApplicationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed at bind time and indexes applications at click time. The item's
        // url is sent as the url extra.
        Intent intent = new Intent(adapter.activity, CustomBrowserActivity.class);
        intent.putExtra("url", adapter.activity.applications.get(position).url);
        adapter.activity.startActivity(intent);
    }
}
