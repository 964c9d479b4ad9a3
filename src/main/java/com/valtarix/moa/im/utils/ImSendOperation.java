/*
 * Holds everything needed to send one image message and, when run, starts the upload of its single
 * file through MyFileRequestManager. The fields stay on the object so that FileUploadCallback,
 * which is given this operation, can read the message, the push texts and the caller's callback
 * once the upload answers.
 */
package com.valtarix.moa.im.utils;

import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload step of an image sent through the file server: uploads the file, and FileUploadCallback
 * then sends the message with the uploaded URL.
 */
class ImSendOperation implements Runnable {
    final File file;
    final Message message;
    final String pushContent;
    final String pushData;
    final RongIMClient.SendImageMessageCallback callback;

    ImSendOperation(File file, Message message, String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        this.file = file;
        this.message = message;
        this.pushContent = pushContent;
        this.pushData = pushData;
        this.callback = callback;
    }

    @Override
    public void run() {
        // uploadFiles takes a list, so the single file is wrapped in one.
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        MyFileRequestManager.getInstance().uploadFiles(fileList, new FileUploadCallback(this));
    }
}
