/*
 * Sets the friend detail notification switch from the notification status that RongIMClient
 * returns for the private conversation. DO_NOT_DISTURB turns the switch on, and any other status
 * turns it off.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class FriendNotificationStatusCallback extends RongIMClient.ResultCallback {
    final FriendDetailActivity activity;

    FriendNotificationStatusCallback(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onSuccess(Object o) {
        // The raw callback result is cast to the status enum that the request delivers.
        Conversation.ConversationNotificationStatus conversationNotificationStatus = (Conversation.ConversationNotificationStatus) o;
        handleNotificationStatus(conversationNotificationStatus);
    }

    public void handleNotificationStatus(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            this.activity.notifySwitch.setChecked(true);
        } else {
            this.activity.notifySwitch.setChecked(false);
        }
    }

    /**
     * Errors leave the switch in whatever state it already had.
     */
    @Override
    public void onError(RongIMClient.ErrorCode e) {
    }
}
