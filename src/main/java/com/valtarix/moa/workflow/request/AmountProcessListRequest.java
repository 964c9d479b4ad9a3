/*
 * Parses a flow-list response whose "data" is one object into a map with a Boolean under "isEnd"
 * and, when flows exist, a list of FlowItemExtra under "list", each with an amount string. A
 * non-zero "code" leaves the map null and copies the code and "msg" into mRequestData. Any
 * JSONException, such as a missing "data", "flows", "status" or "imgurl", is reported and makes
 * the whole result null, so no partial list is returned.
 */
package com.valtarix.moa.workflow.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.workflow.data.FlowItemExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmountProcessListRequest extends OBAsyncRequest {

    public AmountProcessListRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * An empty body returns null. A body with no "code" reads as 0 and takes the success path.
     */
    @Override
    public Object inThreadParseResponseData(int httpStatusCode, String result) {
        Map<String, Object> dataMap = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject root = new JSONObject(result);
                int code = root.optInt("code");
                String msg = root.optString("msg");

                if (code == 0) {
                    JSONObject object = root.getJSONObject("data");
                    if (object != null) {
                        dataMap = new HashMap<String, Object>();
                        // 有无分页的判断
                        int isEnd = object.optInt("isEnd", 1);
                        if (isEnd == 1) {
                            dataMap.put("isEnd", true);
                        } else {
                            dataMap.put("isEnd", false);
                        }
                        JSONArray flows = object.getJSONArray("flows");
                        // An empty "flows" array leaves the map with only "isEnd" and no "list"
                        // key.
                        if (flows != null && flows.length() > 0) {
                            List<FlowItemExtra> infoList = new ArrayList<FlowItemExtra>();
                            for (int i = 0; i < flows.length(); i++) {
                                FlowItemExtra info;
                                JSONObject item = flows.getJSONObject(i);
                                if (item != null) {
                                    info = new FlowItemExtra();
                                    info.name = item.optString("name");
                                    info.summary = item.optString("summary");
                                    // "status" must be numeric. A missing or non-numeric value
                                    // throws a JSONException, which nulls the result.
                                    info.status = item.getInt("status");
                                    info.id = item.optString("id");
                                    info.imgUrl = item.getString("imgurl");
                                    // Seconds become milliseconds, so a createTime of 1500 yields
                                    // 1500000. A missing value yields 0.
                                    info.createTime = (long) (item.optLong("createTime") * 1000L);
                                    info.url = item.optString("url");
                                    // The yuan sign is appended to the raw text, so an "amt" of
                                    // "12.50" is stored as "12.50元".
                                    info.amount = item.optString("amt") + "元";
                                    infoList.add(info);
                                }
                            }
                            dataMap.put("list", infoList);
                        }
                    }
                } else {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                }
            } catch (JSONException e) {
                reportException(e);
                dataMap = null;
            }
        }
        return dataMap;
    }
}
