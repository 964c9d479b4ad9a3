/*
 * Parses the server's reply to a request to follow a group. A JSON body whose "code" is 0 yields
 * Integer 0. Any other code is copied, with "msg", into mRequestData's user-defined error fields,
 * and null is returned.
 */
package com.valtarix.moa.contact.collection;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class AddCollectedGroupRequest extends OBAsyncRequest {

    public AddCollectedGroupRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHash, String data) {
        QLog.d("MOA_ContactModule", "AddCollectedGroupRequest -- " + data);
        if (null != data) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing or non-numeric "code" falls back to -1, so such a reply counts as a
                // failure.
                int errorCode = jsonObject.optInt("code", -1);
                String errorMsg = jsonObject.optString("msg");
                if (errorCode == 0) {
                    return Integer.valueOf(errorCode);
                }

                mRequestData.userDefErrorCode = errorCode;
                mRequestData.userDefErrorMsg = errorMsg;

            } catch (Exception e) {
                // A body that is not valid JSON ends here and falls through to the null return.
                reportException(e);
            }
        }

        return null;
    }
}
