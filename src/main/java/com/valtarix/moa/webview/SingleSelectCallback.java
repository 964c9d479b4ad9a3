/*
 * Reports the item picked in a single-choice dialog to the page through callbackToWebview under
 * callbackId.
 */
package com.valtarix.moa.webview;

import com.valtarix.moa.widget.ChoiceDialog;

import org.json.JSONException;
import org.json.JSONObject;

class SingleSelectCallback implements ChoiceDialog.ItemSelectCallback {
    final CustomBrowserActivity owner;
    final String callbackId;

    SingleSelectCallback(CustomBrowserActivity owner, String callbackId) {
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
            // Unlike MultiSelectCallback, seletedData here is a single object, not an array:
            // {"code":0,"data":{"seletedData":{"text":label,"value":value}}}.
            data.put("seletedData", item1);
            json.put("data", data);
            owner.callbackToWebview(callbackId, json.toString());
        } catch (JSONException e) {
            // Only JSONException is caught, so item must be non-null.
            owner.callbackToWebview(callbackId, "{\"code\":1}");
        }
    }
}
