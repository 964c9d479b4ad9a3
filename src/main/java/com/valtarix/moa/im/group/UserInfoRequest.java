/*
 * Parses a JSON status reply: a code of 0 returns Integer 0, and any other code returns null after
 * saving that code and the msg text as the request's user-defined error.
 */
package com.valtarix.moa.im.group;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class UserInfoRequest extends OBAsyncRequest {
    public UserInfoRequest(OBAsyncRequestCallback cb) {
        super(cb);
    }

    @Override
    public Object inThreadParseResponseData(int reqCode, String content) {
        QLog.d("MOA_IMModule", "UserInfromRequset -- " + content);
        Integer result = null;
        if (content != null) {
            try {
                JSONObject obj = new JSONObject(content);
                // Absent "code" reads as -1 and is recorded as an error, with msg defaulting to
                // "".
                int code = obj.optInt("code", -1);
                String msg = obj.optString("msg");
                if (code != 0) {
                    this.mRequestData.userDefErrorCode = code;
                    this.mRequestData.userDefErrorMsg = msg;
                } else {
                    result = Integer.valueOf(code);
                }
            } catch (Exception e) {
                // Invalid JSON is passed to reportException, and null is returned, the same as for
                // null content.
                reportException(e);
            }
        }
        return result;
    }
}
