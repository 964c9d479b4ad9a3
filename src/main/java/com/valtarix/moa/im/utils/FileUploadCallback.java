/*
 * Finishes a message send that needs a file upload first. When the upload succeeds, it points an
 * image message at the uploaded file's URL and hands the message to RongIMClient.
 * UploadSendCallback then carries the send events back to the same ImSendOperation. A failed
 * upload marks the message failed, and progress in bytes is turned into a percentage for both the
 * event bus and the caller.
 */
package com.valtarix.moa.im.utils;

import android.net.Uri;

import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager.MultiUploadCallback;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.List;

class FileUploadCallback implements MultiUploadCallback {
    /**
     * Shared with UploadSendCallback, which reaches the caller's callback through this operation.
     */
    final ImSendOperation operation;

    FileUploadCallback(ImSendOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onSuccess(List<MFileInfo> mFileInfos, boolean fp, long accFileLen) {
        MessageContent content = operation.message.getContent();
        if (content instanceof ImageMessage) {
            ImageMessage ims = (ImageMessage) content;
            // Only the first upload result is read, so the list must hold at least one entry when
            // the content is an image. Other content types are sent unchanged.
            ims.setRemoteUri(Uri.parse(mFileInfos.get(0).url));
        }

        RongIMClient.getInstance().sendMessage(operation.message, operation.pushContent, operation.pushData,
                new UploadSendCallback(this));
    }

    @Override
    public void onFailed(int acpReplyCode, int statCode, int totalCount, String errorMsg) {
        // The upload's own codes and text are not passed on. The message is marked FAILED both in
        // memory and in the client's local store, and callers always receive PARAMETER_ERROR.
        operation.message.setSentStatus(Message.SentStatus.FAILED);
        RongIMClient.getInstance().setMessageSentStatus(operation.message.getMessageId(), Message.SentStatus.FAILED, null);
        RongIMHelper.handleSendError(operation.message, RongIMClient.ErrorCode.PARAMETER_ERROR);
        if (operation.callback != null) {
            operation.callback.onError(operation.message, RongIMClient.ErrorCode.PARAMETER_ERROR);
        }
    }

    @Override
    public void onProgress(long value) {
        int progress = 0;
        if (null != operation.file && operation.file.length() > 0) {
            // The multiplication comes before the division so integer division keeps the
            // percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. A null or zero-length file
            // leaves 0 and avoids dividing by zero, and counts past the length are capped at 100.
            progress = (int) (value * 100 / operation.file.length());
        }
        if (progress > 100) {
            progress = 100;
        }

        ImMessageEvents.EmptyResult result = new ImMessageEvents.EmptyResult();
        result.setMessage(operation.message);
        result.setProgress(progress);
        ImManager.getInstance().getEventBus().post(result);
        if (null != operation.callback) {
            operation.callback.onProgress(operation.message, progress);
        }
    }
}
