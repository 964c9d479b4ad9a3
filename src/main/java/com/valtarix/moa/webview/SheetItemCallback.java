/*
 * Reports the chosen bottom-sheet entry to the page as btnIndex, passing selectIndex through
 * unchanged.
 */
package com.valtarix.moa.webview;

import com.valtarix.moa.widget.BottomSheetDialog;

import org.json.JSONObject;

class SheetItemCallback implements BottomSheetDialog.ItemClickListener {
    final CustomBrowserActivity owner;
    final String callbackId;
    SheetItemCallback(CustomBrowserActivity owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }
    @Override
    public void onItemClick(int selectIndex) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            // Example: selectIndex 2 sends {"code":0,"data":{"btnIndex":2}}, with no offset
            // applied.
            data.put("btnIndex", selectIndex);
            json.put("data", data);
            owner.callbackToWebview(callbackId, json.toString());
        } catch (Exception e) {
            // If building the JSON throws, the callbackId is still answered, with {"code":1}.
            owner.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
