/*
 * Parses a flow-list response whose "data" is a single object into a map holding an "isEnd"
 * Boolean and, when flows exist, a "list" of FlowItemInfo. Unlike ProcessFirstListRequest, "url"
 * is optional here, while "status" and "imgurl" are still required. A non-zero "code" leaves null
 * and stores the code and "msg" on mRequestData. A JSONException anywhere is reported and returns
 * null.
 */
package com.valtarix.moa.workflow.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.workflow.data.FlowItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessListRequest extends OBAsyncRequest {

    public ProcessListRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * An empty body returns null. A body without "code" reads as 0 and takes the success path.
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
                    // A missing or non-object "data" throws, and the result becomes null.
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
                        // An empty "flows" array leaves no "list" key in the map, only "isEnd".
                        if (flows != null && flows.length() > 0) {
                            List<FlowItemInfo> infoList = new ArrayList<FlowItemInfo>();
                            for (int i = 0; i < flows.length(); i++) {
                                FlowItemInfo info;
                                JSONObject item = flows.getJSONObject(i);
                                if (item != null) {
                                    info = new FlowItemInfo();
                                    info.name = item.optString("name");
                                    info.summary = item.optString("summary");
                                    // "status" must be numeric. A missing or non-numeric value
                                    // throws a JSONException, which nulls the result.
                                    info.status = item.getInt("status");
                                    info.id = item.optString("id");
                                    info.imgUrl = item.getString("imgurl");
                                    // Seconds become milliseconds, so 1500 becomes 1500000. A
                                    // missing value gives 0.
                                    info.createTime = (long) (item.optLong("createTime") * 1000L);
                                    info.url = item.optString("url");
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
