package com.valtarix.moa.webview;

import com.valtarix.moa.widget.MultiChoiceDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MultiSelectCallback implements MultiChoiceDialog.OnChoiceConfirmListener {
    final CustomBrowserActivity$9 owner;
    final String callbackId;
    MultiSelectCallback(CustomBrowserActivity$9 owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }
    @Override
    public void onConfirm(ArrayList<MultiChoiceDialog.ChoiceItem> arr) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            JSONObject data = new JSONObject();
            JSONArray datas = new JSONArray();
            for (int i = 0; i < arr.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("text", arr.get(i).name);
                item.put("value", arr.get(i).id);
                datas.put(item);
            }
            data.put("seletedData", datas);
            json.put("data", data);
            owner.this$0.callbackToWebview(callbackId, json.toString());
        } catch (JSONException e) {
            owner.this$0.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
