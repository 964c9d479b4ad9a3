/*
 * Forwards a RongIMClient result to the default EventBus: success posts the Message, and failure
 * posts the ErrorCode itself.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

final class MessagePostCallback extends RongIMClient.ResultCallback {
    @Override
    public void onSuccess(Object object) {
        onMessageSuccess((Message) object);
    }

    public void onMessageSuccess(Message message) {
        EventBus.getDefault().post(message);
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        EventBus.getDefault().post(errorCode);
    }
}
