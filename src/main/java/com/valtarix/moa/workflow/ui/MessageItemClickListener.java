/*
 * Handles a tap on a message row: an unread message is marked read, a save is scheduled and the
 * row is redrawn, then the message's url opens in the in-app browser.
 */
package com.valtarix.moa.workflow.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

class MessageItemClickListener implements View.OnClickListener {

    final MessageBoxFragment.MessageAdapter adapter;
    final int position;

    MessageItemClickListener(MessageBoxFragment.MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The fragment's list is an ArrayList copy holding the same Message objects as the
        // manager's list, so this flag change is seen there before scheduleSave.
        if (!adapter.fragment.messages.get(position).isRead) {
            adapter.fragment.messages.get(position).isRead = true;
            MessageBoxManager.getInstance().scheduleSave();
            adapter.fragment.adapter.notifyItemChanged(position);
        }

        Intent intent = new Intent(adapter.fragment.getActivity(), CustomBrowserActivity.class);
        intent.putExtra("url", adapter.fragment.messages.get(position).url);
        adapter.fragment.getActivity().startActivity(intent);
    }
}
