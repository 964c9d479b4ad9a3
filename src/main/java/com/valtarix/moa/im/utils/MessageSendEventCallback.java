/*
 * Works the same way as ImSendCallback, but attached messages go to the default greenrobot
 * EventBus instead of ImManager's bus. Success and failure both end in
 * RongIMHelper.handleSendError, with null as the code on success.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

final class MessageSendEventCallback implements IRongCallback.ISendMessageCallback {
    @Override
    public void onAttached(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        // Content without a MessageTag is never posted, and neither is a flag with bit 0 clear,
        // such as 2.
        if (null != tag && (tag.flag() & 1) == 1) {
            EventBus.getDefault().post(message);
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
