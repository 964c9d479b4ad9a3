/*
 * Receives the result of a notification-status change: success casts it to
 * ConversationNotificationStatus and passes it to an empty hook, and errors are dropped.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

final class NotificationStatusCallback extends RongIMClient.ResultCallback {
    @Override
    public void onSuccess(Object object) {
        onStatusSuccess((Conversation.ConversationNotificationStatus) object);
    }

    public void onStatusSuccess(Conversation.ConversationNotificationStatus status) {
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

    }
}
