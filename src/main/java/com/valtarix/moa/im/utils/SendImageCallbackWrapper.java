/*
 * Wraps an optional image send callback supplied by the caller. Each event first does this
 * module's own work, either posting to ImManager's event bus or calling
 * RongIMHelper.handleSendError. It then forwards the same event to the wrapped callback when one
 * is present.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.ImMessageEvents;

final class SendImageCallbackWrapper extends RongIMClient.SendImageMessageCallback {
    final RongIMClient.SendImageMessageCallback sendCallback;
    /**
     * Shared holder whose t, when set, is an ImMessageEvents.EmptyResult that is mutated and
     * reposted on each progress step.
     */
    final RongIMClient.ResultCallback.Result result;

    SendImageCallbackWrapper(RongIMClient.SendImageMessageCallback sendCallback, RongIMClient.ResultCallback.Result result) {
        this.sendCallback = sendCallback;
        this.result = result;
    }

    @Override
    public void onAttached(Message message) {
        ImManager.getInstance().getEventBus().post(message);
        if (null != sendCallback) {
            sendCallback.onAttached(message);
        }
    }

    @Override
    public void onProgress(Message message, int i) {
        // The wrapped callback hears about progress only when a holder exists. If t is null,
        // progress is neither posted nor forwarded.
        if (null != result.t) {
            ((ImMessageEvents.EmptyResult) result.t).setMessage(message);
            ((ImMessageEvents.EmptyResult) result.t).setProgress(i);
            ImManager.getInstance().getEventBus().post(result.t);
            if (null != sendCallback) {
                sendCallback.onProgress(message, i);
            }
        }
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        RongIMHelper.handleSendError(message, errorCode);
        if (null != sendCallback) {
            sendCallback.onError(message, errorCode);
        }
    }

    @Override
    public void onSuccess(Message message) {
        // A null error code tells handleSendError that the send succeeded.
        RongIMHelper.handleSendError(message, null);
        if (null != sendCallback) {
            sendCallback.onSuccess(message);
        }
    }
}
