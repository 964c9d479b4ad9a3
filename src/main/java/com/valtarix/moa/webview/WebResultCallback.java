/*
 * Sends the date picker's result string to the page as {"code":0,"data":{"value":data}} under
 * callbackId.
 */
package com.valtarix.moa.webview;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.widget.DatePickerPopWindow;

import org.json.JSONObject;

class WebResultCallback implements DatePickerPopWindow.InputListener {
    final String callbackId;
    final CustomBrowserActivity activity;
    WebResultCallback(CustomBrowserActivity activity, String callbackId) {
        this.activity = activity;
        this.callbackId = callbackId;
    }

    @Override
    public void onResult(String data) {
        try {
            QLog.dd("dana", data);
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data1 = new JSONObject();
            // data is passed through as plain text, without being parsed.
            data1.put("value", data);
            json.put("data", data1);
            activity.callbackToWebview(callbackId, json.toString());
        } catch (Exception e) {
            // This failure reply gives code as the string "1", whereas the other callbacks send
            // the number 1.
            activity.callbackToWebview(callbackId, "{\"code\":\"1\"}");
        }
    }
}
