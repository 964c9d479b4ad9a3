/*
 * Answers a dismissed bottom sheet with {"code":0,"data":{"btnIndex":-1}}, the same shape the
 * prompt dialog's cancel uses.
 */
package com.valtarix.moa.webview;

import com.valtarix.moa.widget.BottomSheetDialog;

import org.json.JSONObject;

class SheetCancelCallback implements BottomSheetDialog.CancelListener {
    final CustomBrowserActivity owner;
    final String callbackId;
    SheetCancelCallback(CustomBrowserActivity owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }
    @Override
    public void onCancel() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            // -1 stands apart from item picks, which SheetItemCallback reports as selectIndex.
            data.put("btnIndex", -1);
            json.put("data", data);
            owner.callbackToWebview(callbackId, json.toString());
        } catch (Exception e) {
            // If building the JSON throws, the callbackId is still answered, with {"code":1}.
            owner.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
