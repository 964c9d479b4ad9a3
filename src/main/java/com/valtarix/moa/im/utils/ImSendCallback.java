/*
 * Send callback that announces attached messages on ImManager's event bus. Success and failure
 * both go through RongIMHelper.handleSendError, with null as the code on success.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import com.valtarix.moa.im.ImManager;

final class ImSendCallback implements IRongCallback.ISendMessageCallback {
    @Override
    public void onAttached(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        // A message is posted only when its content class has a MessageTag with bit 0 of the flag
        // set. A flag of 3 is posted and a flag of 2 is not.
        if (null != tag && (tag.flag() & 1) == 1) {
            ImManager.getInstance().getEventBus().post(message);
        }
    }

    @Override
    public void onSuccess(Message message) {
        RongIMHelper.handleSendError(message, null);
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        RongIMHelper.handleSendError(message, errorCode);
    }
}
