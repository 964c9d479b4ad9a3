package com.valtarix.moa.workflow.adapter;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.webview.CustomBrowserActivity;

/**
 * Opens CustomBrowserActivity with the item's url as the url extra. position is fixed at bind
 * time and read from the adapter's current items on click.
 */
class BacklogItemClickListener implements View.OnClickListener {

    final BacklogAdapter adapter;

    final int position;

    BacklogItemClickListener(BacklogAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, CustomBrowserActivity.class);
        intent.putExtra("url", adapter.items.get(position).url);
        adapter.context.startActivity(intent);
    }

}
