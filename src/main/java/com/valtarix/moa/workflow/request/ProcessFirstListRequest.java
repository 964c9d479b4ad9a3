/*
 * Parses a flow-list response whose "data" is an array into a map with an "isEnd" Boolean and,
 * when flows exist, a "list" of FlowItemDetail. Only the first element of the array is read; later
 * elements are ignored. Each flow must carry "status", "imgurl" and "url", since these are read
 * with throwing getters, and one bad flow makes the whole result null.
 */
package com.valtarix.moa.workflow.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.workflow.data.FlowItemDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessFirstListRequest extends OBAsyncRequest {

    public ProcessFirstListRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * Returns null for an empty body, an empty data array, a non-zero code (stored on
     * mRequestData), a JSONException or a non-integer flow status.
     */
    @Override
    public Object inThreadParseResponseData(int httpStatusCode, String result) {
        Map<String, Object> dataMap = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject root = new JSONObject(result);
                // A body without "code" reads as 0 and is treated as success.
                int code = root.optInt("code");
                String msg = root.optString("msg");

                if (code == 0) {
                    JSONArray array = root.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        // getJSONObject throws if the first element is not an object, and the
                        // catch then turns the result into null.
                        JSONObject object = array.getJSONObject(0);
                        dataMap = new HashMap<String, Object>();
                        // 有无分页的判断
                        int isEnd = object.optInt("isEnd", 1);
                        if (isEnd == 1) {
                            dataMap.put("isEnd", true);
                        } else {
                            dataMap.put("isEnd", false);
                        }
                        // A missing "flows" throws even though "isEnd" is already stored, and the
                        // catch then discards the map.
                        JSONArray flows = object.getJSONArray("flows");
                        // An empty "flows" array leaves the map with only "isEnd" and no "list"
                        // key.
                        if (flows != null && flows.length() > 0) {
                            List<FlowItemDetail> infoList = new ArrayList<FlowItemDetail>();
                            for (int i = 0; i < flows.length(); i++) {
                                FlowItemDetail fdtl;
                                JSONObject item = flows.getJSONObject(i);
                                if (item != null) {
                                    fdtl = new FlowItemDetail();
                                    fdtl.name = item.optString("name");
                                    fdtl.summary = item.optString("summary");
                                    // "status" must be numeric. A missing or non-numeric value
                                    // throws a JSONException, which nulls the result.
                                    fdtl.status = item.getInt("status");
                                    fdtl.id = item.optString("id");
                                    fdtl.imgUrl = item.getString("imgurl");
                                    fdtl.url = item.getString("url");
                                    // Seconds become milliseconds, so 1500 gives 1500000. A
                                    // missing value gives 0.
                                    fdtl.createTime = (long) (item.optLong("createTime") * 1000L);
                                    infoList.add(fdtl);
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
