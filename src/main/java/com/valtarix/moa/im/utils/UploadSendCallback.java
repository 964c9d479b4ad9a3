/*
 * Second stage of an upload-then-send. After FileUploadCallback has uploaded the file and started
 * the RongIM send, this class receives the send events. It records them on ImManager's event bus
 * or through RongIMHelper.handleSendError, then forwards each one to the caller's callback held in
 * the shared ImSendOperation.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import com.valtarix.moa.im.ImManager;

class UploadSendCallback implements IRongCallback.ISendMessageCallback {
    /**
     * The operation's callback may be null, so every forward is guarded.
     */
    final FileUploadCallback uploadListener;

    UploadSendCallback(FileUploadCallback callback) {
        uploadListener = callback;
    }

    @Override
    public void onAttached(Message message) {
        // Every attached message is posted, with no MessageTag check.
        ImManager.getInstance().getEventBus().post(message);
        if (uploadListener.operation.callback != null) {
            uploadListener.operation.callback.onAttached(message);
        }
    }

    @Override
    public void onSuccess(Message message) {
        RongIMHelper.handleSendError(message, null);
        if (uploadListener.operation.callback != null) {
            uploadListener.operation.callback.onSuccess(message);
        }
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        RongIMHelper.handleSendError(message, errorCode);
        if (uploadListener.operation.callback != null) {
            uploadListener.operation.callback.onError(message, errorCode);
        }
    }
}
