package com.valtarix.moa;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Opens the conversation a push notification points at, titled as the IM client knows it.
 */
class ConversationOpenCallback extends RongIMClient.ResultCallback<Conversation> {
    final MainActivity activity;
    final String conversationType;
    final String targetId;

    ConversationOpenCallback(MainActivity activity, String conversationType, String targetId) {
        this.activity = activity;
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        RongIMHelper.openConversation(activity, Conversation.ConversationType.valueOf(conversationType), targetId,
                conversation != null ? conversation.getConversationTitle() : "");
    }

    /**
     * Without the local conversation the chat still opens, untitled.
     */
    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        onSuccess(null);
    }
}
