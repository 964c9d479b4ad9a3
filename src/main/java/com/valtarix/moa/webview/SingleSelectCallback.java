package com.valtarix.moa.webview;

import com.valtarix.moa.widget.ChoiceDialog;

import org.json.JSONException;
import org.json.JSONObject;

class SingleSelectCallback implements ChoiceDialog.ItemSelectCallback {
    final CustomBrowserActivity$8 owner;
    final String callbackId;

    SingleSelectCallback(CustomBrowserActivity$8 owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }

    @Override
    public void onItemSelected(ChoiceDialog.ChoiceItem item) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            JSONObject item1 = new JSONObject();
            item1.put("text", item.label);
            item1.put("value", item.value);
            data.put("seletedData", item1);
            json.put("data", data);
            owner.this$0.callbackToWebview(callbackId, json.toString());
        } catch (JSONException e) {
            owner.this$0.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
