/*
 * Parses the to-do list response into a BacklogData whose mCompanyBacklogMaps maps each company id
 * to that company's items, then writes the result to a per-user file before returning it. A to-do
 * becomes a ReimburseBacklogItem when its appId is 11 and a plain BacklogItem otherwise. To-dos
 * without a "content" object are dropped. Only a "code" of 0 builds data; any other value,
 * including -1 when "code" is missing, leaves null and stores the code and "msg" on mRequestData.
 * Because the catch takes any Exception, a failure on any field discards everything and returns
 * null.
 */
package com.valtarix.moa.workflow.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.BacklogItem;
import com.valtarix.moa.workflow.data.ReimburseBacklogItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BacklogRequest extends OBAsyncRequest {

    public BacklogRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * The raw body is logged before parsing. A null body returns null, while an empty string fails
     * in the JSONObject constructor and is reported.
     */
    @Override
    public Object inThreadParseResponseData(int httpStatusCode, String result) {
        QLog.d("MOA_WorkFlowConstants", "GetTodoRequest -- " + result);
        BacklogData data = null;
        if (result != null) {
            try {
                JSONObject rootObject = new JSONObject(result);
                int code = rootObject.optInt("code", -1);
                String msg = rootObject.optString("msg");
                if (code == 0) {
                    data = new BacklogData();
                    if (rootObject != null) {
                        // A missing or non-array "data" still yields an empty BacklogData, which
                        // is saved and returned.
                        JSONArray mainArray = rootObject.optJSONArray("data");
                        if (mainArray != null) {
                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject oneCompanyJSONObj = mainArray.optJSONObject(i);
                                if (oneCompanyJSONObj != null) {
                                    String companyId = oneCompanyJSONObj.optString("companyId");
                                    ArrayList<BacklogItem> backlogItems = new ArrayList<BacklogItem>();

                                    JSONArray todos = oneCompanyJSONObj.optJSONArray("todos");
                                    if (todos != null) {
                                        for (int j = 0; j < todos.length(); j++) {
                                            JSONObject oneBacklogJsonObj = todos.optJSONObject(j);
                                            if (oneBacklogJsonObj != null) {
                                                JSONObject content = oneBacklogJsonObj
                                                        .optJSONObject("content");
                                                // appId arrives as a string and defaults to "0" when
                                                // absent. A non-numeric value throws
                                                // NumberFormatException, which the outer catch turns
                                                // into a null result.
                                                int appId = Integer.parseInt(oneBacklogJsonObj
                                                        .optString("appId", "0"));
                                                if (content != null) {
                                                    if (11 == appId) {
                                                        // Reimbursement items (appId 11) carry the amount
                                                        // with the yuan sign appended, so "300" becomes
                                                        // "300元".
                                                        ReimburseBacklogItem item = new ReimburseBacklogItem();
                                                        item.id = oneBacklogJsonObj.optString("id");
                                                        // createTime is read from the to-do itself, not from
                                                        // "content", and is converted from seconds to
                                                        // milliseconds, so 1500 becomes 1500000.
                                                        item.createTime = (long) (oneBacklogJsonObj
                                                                .optLong("createTime") * 1000L);
                                                        item.imgurl = content.optString("imgurl");
                                                        item.url = content.optString("url");
                                                        item.status = content.optString("status");
                                                        item.name = content.optString("name");
                                                        item.summary = content.optString("summary");
                                                        item.amount = content.optString("amt")
                                                                + "元";
                                                        item.type = 11;
                                                        // isCuiBan is true only when "notice" reads as the
                                                        // string "1". optString also turns a numeric 1 into
                                                        // "1", so both forms match.
                                                        item.isCuiBan = "1".equals(oneBacklogJsonObj.optString("notice"));
                                                        backlogItems.add(item);
                                                    } else {
                                                        BacklogItem item = new BacklogItem();
                                                        item.id = oneBacklogJsonObj.optString("id");
                                                        item.createTime = (long) (oneBacklogJsonObj
                                                                .optLong("createTime") * 1000L);
                                                        item.imgurl = content.optString("imgurl");
                                                        item.url = content.optString("url");
                                                        item.status = content.optString("status");
                                                        item.name = content.optString("name");
                                                        item.summary = content.optString("summary");
                                                        // For any appId other than 11, the appId itself is
                                                        // stored as the item's type.
                                                        item.type = appId;
                                                        item.isCuiBan = "1".equals(oneBacklogJsonObj.optString("notice"));
                                                        backlogItems.add(item);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Each company object gets an entry even when it has no
                                    // to-dos. A repeated companyId replaces the earlier list.
                                    data.mCompanyBacklogMaps.put(companyId, backlogItems);
                                }
                            }
                        }
                    }
                    // The cache path is the user ID followed by "backLogData.d", resolved by
                    // OBPathUtil against PATH_TO_ROOT. It is rewritten on every successful parse.
                    String saveFileDir = AccountInfoManager.INSTANCE.getUserID() + File.separator
                            + "backLogData.d";
                    String backlogPath = OBPathUtil.getFullPath(
                            saveFileDir, OBPathUtil.PATH_TO_ROOT);
                    // If the write fails, the file is deleted so no half-written cache is left.
                    // The parsed data is still returned.
                    try {
                        OBFileSysUtil.writeObjectToFile(data, backlogPath);
                    } catch (Exception e2) {
                        OBFileSysUtil.deleteFile(backlogPath);
                    }
                } else {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                }

            } catch (Exception e) {
                reportException(e);
                data = null;
            }
        }
        return data;
    }
}
