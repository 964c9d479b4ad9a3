/*
 * Turns a finished image upload into the page's JavaScript reply. It collects the non-empty url of
 * each MFileInfo in the list into a JSON array under "data" with code 0, then sends it through the
 * owning activity's callbackToWebview using the upload task's callbackId. Any exception while
 * building the reply sends {"code":1} instead.
 */
package com.valtarix.moa.webview;

import android.text.TextUtils;

import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CustomBrowserActivity$UploadSelectImageTask$1$1 implements Runnable {
    /**
     * Gives access to the activity and the callbackId through callback.task, the
     * UploadSelectImageTask that created the callback.
     */
    final UploadImageCallback callback;
    final List list;

    CustomBrowserActivity$UploadSelectImageTask$1$1(UploadImageCallback uploadImageCallback, List list) {
        this.callback = uploadImageCallback;
        this.list = list;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            JSONArray jsonArray = new JSONArray();
            if (this.list != null) {
                for (int i = 0; i < this.list.size(); i++) {
                    MFileInfo fileInfo = (MFileInfo) this.list.get(i);
                    if (!TextUtils.isEmpty(fileInfo.url)) {
                        jsonArray.put(fileInfo.url);
                    }
                }
            }
            jsonObject.put("data", jsonArray);
            this.callback.task.activity.callbackToWebview(this.callback.task.callbackId, jsonObject.toString());
        } catch (Exception e) {
            this.callback.task.activity.callbackToWebview(
                    this.callback.task.callbackId, "{\"code\":1}");
        }
    }
}
