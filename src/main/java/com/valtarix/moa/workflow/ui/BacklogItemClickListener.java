/*
 * Handles a tap on a backlog row: it looks up the item at the stored position in the fragment's
 * current items list and starts CustomBrowserActivity from the fragment's activity, passing that
 * item's url as the "url" extra.
 */
package com.valtarix.moa.workflow.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.webview.CustomBrowserActivity;

class BacklogItemClickListener implements View.OnClickListener {
    final BacklogFragment.BacklogAdapter adapter;
    final int position;

    BacklogItemClickListener(BacklogFragment.BacklogAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getActivity(), CustomBrowserActivity.class);
        intent.putExtra("url", adapter.fragment.items.get(position).url);
        adapter.fragment.getActivity().startActivity(intent);
    }
}
