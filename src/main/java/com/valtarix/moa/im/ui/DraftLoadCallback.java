/*
 * Receives a conversation list from a RongIMClient request and copies the draft of the entry
 * matching targetConversation into ConversationListFragment's adapter row. It then redraws that
 * row in place. Only the first conversation whose type and target id both match is used, and the
 * loop ends there whether or not the adapter holds a row for it. Errors are ignored, leaving the
 * row unchanged.
 */
package com.valtarix.moa.im.ui;

import android.text.TextUtils;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

class DraftLoadCallback extends RongIMClient.ResultCallback {
    final ConversationListFragment fragment;
    final ImMessageEvents.ConversationEntry targetConversation;

    DraftLoadCallback(ConversationListFragment fragment, ImMessageEvents.ConversationEntry conversationEntry) {
        this.fragment = fragment;
        this.targetConversation = conversationEntry;
    }

    @Override
    public void onSuccess(Object o) {
        // The callback is raw, so this cast relies on the request it was passed to returning a
        // list of conversations.
        List<Conversation> conversationList = (List) o;
        handleDraftList(conversationList);
    }

    public void handleDraftList(List<Conversation> conversationList) {
        if (conversationList != null && conversationList.size() != 0) {
            for (Conversation conversation : conversationList) {
                if (conversation.getConversationType().equals(this.targetConversation.getConversation().getConversationType()) && conversation.getTargetId().equals(this.targetConversation.getConversation().getTargetId())) {
                    int index = this.fragment.conversationAdapter.indexOfConversation(conversation.getConversationType(), conversation.getTargetId());
                    if (index >= 0) {
                        this.fragment.conversationAdapter.getConversation(index).setDraft(conversation.getDraft());
                        // With an empty or null draft the row's sent status is set to null;
                        // otherwise it takes the stored conversation's sent status.
                        if (TextUtils.isEmpty(conversation.getDraft())) {
                            this.fragment.conversationAdapter.getConversation(index).setSentStatus(null);
                        } else {
                            this.fragment.conversationAdapter.getConversation(index).setSentStatus(conversation.getSentStatus());
                        }
                        // getView rebinds the row's existing child view without notifying the
                        // whole adapter. The child index is header count plus adapter index minus
                        // the first visible position. For example, 1 header, index 5 and first
                        // visible position 3 give child 3. For a row off screen getChildAt returns
                        // null.
                        this.fragment.conversationAdapter.getView(index, this.fragment.conversationListView.getChildAt((this.fragment.conversationListView.getHeaderViewsCount() + index) - this.fragment.conversationListView.getFirstVisiblePosition()), this.fragment.conversationListView);
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
    }
}
