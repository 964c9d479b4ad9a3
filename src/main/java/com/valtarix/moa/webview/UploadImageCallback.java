/*
 * Receives the result of an image upload request. A non-null response is parsed as JSON. When its
 * code is 0, each object in data.succ becomes an MFileInfo. The finished list is posted to the
 * activity's handler together with this callback, so the list is consumed on that handler's thread
 * rather than on the thread delivering the response. A failed request is only logged.
 */
package com.valtarix.moa.webview;

import com.valtarix.android.foundation.connection.OBHttpRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadImageCallback implements OBHttpRequest.OBHttpRequestCallback {
    final CustomBrowserActivity.UploadSelectImageTask task;

    UploadImageCallback(CustomBrowserActivity.UploadSelectImageTask task) {
        this.task = task;
    }

    @Override
    public int onRequestComplete(String url, String responseString) {
        QLog.d("uploadImg", "ok");
        if (responseString != null) {
            // Malformed JSON throws inside this try and is swallowed, so nothing is posted and the
            // method still returns 0.
            try {
                JSONObject json = new JSONObject(responseString);
                // A response without a code field gets -1, so only an explicit 0 counts as
                // success.
                int code = json.optInt("code", -1);
                json.optString("msg");
                if (code == 0 && json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray succArray = data.optJSONArray("succ");
                        if (succArray != null) {
                            // An empty succ array still leads to a post, carrying an empty list.
                            List<MFileInfo> mFileInfos = new ArrayList();
                            for (int i = 0; i < succArray.length(); i++) {
                                // Entries that are not JSON objects are skipped. Fields missing
                                // from an object come back from optString as empty strings.
                                JSONObject item = succArray.optJSONObject(i);
                                if (item != null) {
                                    MFileInfo info = new MFileInfo();
                                    info.name = item.optString("name");
                                    info.url = item.optString("url");
                                    info.type = item.optString("type");
                                    info.md5 = item.optString("md5");
                                    info.fileSize = item.optString("fileSize");
                                    mFileInfos.add(info);
                                }
                            }
                            this.task.activity.mHandler.post(new CustomBrowserActivity$UploadSelectImageTask$1$1(this, mFileInfos));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    @Override
    public void onRequestFailed(String url, int failReason) {
        QLog.d("uploadImg", "fail");
    }
}
