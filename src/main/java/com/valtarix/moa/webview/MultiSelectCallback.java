/*
 * Reports the items confirmed in a multi-choice dialog to the page through callbackToWebview,
 * tagged with callbackId.
 */
package com.valtarix.moa.webview;

import com.valtarix.moa.widget.MultiChoiceDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MultiSelectCallback implements MultiChoiceDialog.OnChoiceConfirmListener {
    final CustomBrowserActivity owner;
    final String callbackId;
    MultiSelectCallback(CustomBrowserActivity owner, String callbackId) {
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
            // Entries keep the order of arr, each pairing an item's name as text with its id as
            // value; an empty list gives an empty array.
            for (int i = 0; i < arr.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("text", arr.get(i).name);
                item.put("value", arr.get(i).id);
                datas.put(item);
            }
            // The key is spelled seletedData; renaming it changes the reply the page receives.
            data.put("seletedData", datas);
            json.put("data", data);
            owner.callbackToWebview(callbackId, json.toString());
        } catch (JSONException e) {
            // Only JSONException is caught and answered with {"code":1}, so arr must be non-null.
            owner.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
