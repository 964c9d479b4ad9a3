/*
 * Parses the test-account reply for AccountRequestManager.getTestAccount into the string that
 * TestAccountCallback.onSuccess receives. A missing or non-zero code instead stores code and msg
 * in mRequestData and returns null.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class GetTestAccountRequest extends OBAsyncRequest {

    public GetTestAccountRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int statusCode, String data) {
        QLog.d("MOA_AccountModule", "GetTestAccountRequest -- " + data);

        String resData = null;
        if (data != null) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                
                // code defaults to -1, so a reply lacking it is treated as an error.
                int error = jsonObj.optInt("code", -1);
                String msg = jsonObj.optString("msg");
                if (error != 0) {
                    mRequestData.userDefErrorCode = error;
                    mRequestData.userDefErrorMsg = msg;
                } else {
                    if (jsonObj != null) {
                        // optString gives an empty string when data is absent, and the JSON text
                        // when data holds an object or array.
                        resData = jsonObj.optString("data");
                    }
                }
            } catch (Exception e) {
                // Unparseable text goes to reportException, and null is returned.
                reportException(e);
            }
        }
        return resData;
    }
}
