/*
 * Continues an image send once a preparation step reports back. The Message delivered to onSuccess
 * is sent through RongIMHelper.doSendImageMessage, using the target, push text and callback
 * captured here. A failure is reported against the message given to the constructor.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

final class SendResultCallback extends RongIMClient.ResultCallback {
    final String targetId;
    final String pushContent;
    final RongIMClient.SendImageMessageCallback sendCallback;
    final Message message;

    SendResultCallback(String targetId, String pushContent, RongIMClient.SendImageMessageCallback sendCallback, Message message) {
        this.targetId = targetId;
        this.pushContent = pushContent;
        this.sendCallback = sendCallback;
        this.message = message;
    }

    @Override
    public void onSuccess(Object o) {
        // The result must be a Message. Any other type throws ClassCastException.
        deliverMessage((Message) o);
    }

    public void deliverMessage(Message message) {
        // A null result throws instead of sending. Note that the parameter shadows the stored
        // message field.
        if (message == null) {
            throw new IllegalArgumentException("Message Content 为空！");
        }
        RongIMHelper.doSendImageMessage(message, targetId, pushContent, sendCallback);
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        // onError receives no message, so the one from the constructor is the message that gets
        // marked and reported.
        RongIMHelper.handleSendError(message, e);
        if (null != sendCallback) {
            sendCallback.onError(message, e);
        }
    }
}
