/*
 * Serves as the callback for two store queries: a List answer from getConversationList refills the
 * whole list, and a single Conversation from getConversation updates one row together with the
 * given entry. Errors are only logged, so the list keeps what it showed.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Answers of the IM store for the conversation list: the whole list, or one conversation that
 * changed (entry is the received message that changed it, null for another change).
 */
class ConversationListCallback extends RongIMClient.ResultCallback {
    final ConversationListFragment fragment;
    final ImMessageEvents.ConversationEntry entry;

    ConversationListCallback(ConversationListFragment fragment, ImMessageEvents.ConversationEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onSuccess(Object o) {
        if (o instanceof List) {
            fragment.showConversations((List<Conversation>) o);
        } else {
            // A null answer also lands here; updateConversation returns at once for it.
            fragment.updateConversation((Conversation) o, entry);
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        QLog.e("MOA_IMModule", "conversation list: " + e);
    }
}
