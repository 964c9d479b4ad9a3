/*
 * Parses the reply to a query asking whether a user is followed. It returns Boolean.TRUE for
 * data.status "1" and Boolean.FALSE for "0". Unlike the group query it keeps the outcome in one
 * local variable, so a zero code with a missing or unknown status returns null. A nonzero code
 * stores "code" and "msg" in mRequestData before null is returned.
 */
package com.valtarix.moa.contact.collection;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class CheckCollectedUserRequest extends OBAsyncRequest{

    public CheckCollectedUserRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHash, String data) {
        QLog.d("MOA_ContactModule", "CheckCollectedGroupRequest -- " + data);
        if (null != data) {
            // Stays null unless status is exactly "0" or "1"; the failure and exception paths also
            // end with null.
            Boolean result = null;

            try {
                JSONObject jsonObject = new JSONObject(data);
                int errorCode = jsonObject.optInt("code", -1);
                String errorMsg = jsonObject.optString("msg");
                if (errorCode != 0) {
                    mRequestData.userDefErrorCode = errorCode;
                    mRequestData.userDefErrorMsg = errorMsg;
                } else {
                    JSONObject mdata = jsonObject.optJSONObject("data");
                    if (mdata != null) {
                        String isCollected = mdata.optString("status");
                        if (!TextUtils.isEmpty(isCollected)) {
                            if (isCollected.equals("0")) {
                                result = Boolean.FALSE;
                            }

                            if (isCollected.equals("1")) {
                                result = Boolean.TRUE;
                            }
                        }
                    }
                }

                return result;
            } catch (Exception e) {
                reportException(e);
            }
        }

        return null;
    }
}
