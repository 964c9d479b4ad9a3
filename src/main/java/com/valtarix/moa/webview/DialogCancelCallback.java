package com.valtarix.moa.webview;

import com.valtarix.moa.widget.CustomPromptDialog;

import org.json.JSONObject;

class DialogCancelCallback implements CustomPromptDialog.ButtonCallback {
    final CustomBrowserActivity$26 owner;
    final String callbackId;
    DialogCancelCallback(CustomBrowserActivity$26 owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }
    @Override
    public void onClick() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            data.put("btnIndex", -1);
            json.put("data", data);
            owner.this$0.callbackToWebview(callbackId, json.toString());
        } catch (Exception e) {
            owner.this$0.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
