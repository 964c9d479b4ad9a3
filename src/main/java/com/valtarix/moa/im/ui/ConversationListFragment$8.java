/*
 * Updates the conversation list's connection banner on the fragment's views. When the client is
 * not connected, it shows the bar with the given text plus either a progress spinner while
 * connecting or a reconnect icon otherwise; when connected, it hides the bar.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import io.rong.imlib.RongIMClient;

class ConversationListFragment$8 implements Runnable {
    final ConversationListFragment fragment;

    final String content;

    ConversationListFragment$8(ConversationListFragment conversationListFragment, String content) {
        super();
        this.fragment = conversationListFragment;
        this.content = content;
    }

    @Override
    public void run() {

        // Status is read when the runnable runs, not when it was posted, so the banner matches the
        // client's current state.
        if (!RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            this.fragment.connectionBar.setVisibility(View.VISIBLE);
            fragment.connectionText.setText(content);
            if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
                fragment.connectionProgress.setVisibility(View.VISIBLE);
                fragment.reconnectIcon.setVisibility(View.GONE);
            } else {
                fragment.connectionProgress.setVisibility(View.GONE);
                fragment.reconnectIcon.setVisibility(View.VISIBLE);
            }
        } else {
            this.fragment.connectionBar.setVisibility(View.GONE);
        }
    }
}
