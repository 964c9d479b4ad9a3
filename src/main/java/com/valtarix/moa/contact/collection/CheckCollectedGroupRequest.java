/*
 * Parses the reply to a query asking whether a group is followed. With "code" 0 it reads
 * data.status: "0" gives Boolean.FALSE and "1" gives Boolean.TRUE. A missing data object, an empty
 * status or any other status falls through to Integer 0. A nonzero code is stored with "msg" in
 * mRequestData and null is returned; null is also returned for null data or a parse exception.
 */
package com.valtarix.moa.contact.collection;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class CheckCollectedGroupRequest extends OBAsyncRequest {

    public CheckCollectedGroupRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHash, String data) {
        QLog.d("MOA_ContactModule", "CheckCollectedGroupRequest -- " + data);
        if (null != data) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                int errorCode = jsonObject.optInt("code", -1);
                String errorMsg = jsonObject.optString("msg");
                if (errorCode == 0) {
                    JSONObject mdata = jsonObject.optJSONObject("data");
                    if (mdata != null) {
                        String isCollected = mdata.optString("status");
                        if (!TextUtils.isEmpty(isCollected)) {
                            if (isCollected.equals("0")) {
                                return Boolean.FALSE;
                            }

                            if (isCollected.equals("1")) {
                                return Boolean.TRUE;
                            }
                        }
                    }

                    // Reached only when status is absent or is neither "0" nor "1", so the caller
                    // gets an Integer here rather than a Boolean.
                    return Integer.valueOf(errorCode);
                }

                mRequestData.userDefErrorCode = errorCode;
                mRequestData.userDefErrorMsg = errorMsg;

            } catch (Exception e) {
                reportException(e);
            }
        }

        return null;
    }

}
