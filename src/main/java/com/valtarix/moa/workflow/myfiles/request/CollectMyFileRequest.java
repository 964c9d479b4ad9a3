/*
 * Parses the JSON reply to the request that MyFileRequestManager.collectMyFile sends. A code of 0
 * is returned as Integer 0. Any other code is copied with msg into the request data and null is
 * returned, and a null or unparsable reply also yields null.
 */
package com.valtarix.moa.workflow.myfiles.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

/**
 * 收藏我的文件
 * 
 */
public class CollectMyFileRequest extends OBAsyncRequest {

    public CollectMyFileRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHashCode, String jsonResult) {
        QLog.d("MOA_AccountModule", "CollectMyFileRequest -- " + jsonResult);
        Integer parseObj = null;
        if (jsonResult != null) {
            try {
                JSONObject json = new JSONObject(jsonResult);

                // optInt falls back to -1, so a reply without a code counts as an error.
                int code = json.optInt("code", -1);
                String msg = json.optString("msg");

                if (code != 0) {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                } else {
                    // 获取数据
                    parseObj = code;
                }
            } catch (Exception e) {
                reportException(e);
            }
        }

        return parseObj;
    }

}
