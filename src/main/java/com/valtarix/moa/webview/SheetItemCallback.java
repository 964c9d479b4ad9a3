package com.valtarix.moa.webview;

import com.valtarix.moa.widget.BottomSheetDialog;

import org.json.JSONObject;

class SheetItemCallback implements BottomSheetDialog.ItemClickListener {
    final CustomBrowserActivity$27 owner;
    final String callbackId;
    SheetItemCallback(CustomBrowserActivity$27 owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }
    @Override
    public void onItemClick(int selectIndex) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            data.put("btnIndex", selectIndex);
            json.put("data", data);
            owner.this$0.callbackToWebview(callbackId, json.toString());
        } catch (Exception e) {
            owner.this$0.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
