/*
 * Media send callback that publishes upload progress by reusing one holder object taken from a
 * RongIMClient result. Attached messages are posted on the default EventBus, and success and
 * failure go to RongIMHelper.handleSendError.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import com.valtarix.moa.im.data.ImMessageEvents;

import org.greenrobot.eventbus.EventBus;

final class ProgressSendCallback implements IRongCallback.ISendMediaMessageCallback {
    /**
     * Its t must be null or an ImMessageEvents.EmptyResult. The same object is updated and
     * reposted for each progress step, so subscribers receive one mutating event rather than
     * separate ones.
     */
    final RongIMClient.ResultCallback.Result result;

    ProgressSendCallback(RongIMClient.ResultCallback.Result result) {
        this.result = result;
    }

    @Override
    public void onProgress(Message message, int i) {
        // With no holder, the progress is dropped without any event.
        if (null != result.t) {
            ((ImMessageEvents.EmptyResult) result.t).setMessage(message);
            ((ImMessageEvents.EmptyResult) result.t).setProgress(i);
            EventBus.getDefault().post(result.t);
        }
    }

    @Override
    public void onCanceled(Message message) {
        //不处理
    }

    @Override
    public void onAttached(Message message) {
        // There is no MessageTag check here, so every attached message is posted.
        EventBus.getDefault().post(message);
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
