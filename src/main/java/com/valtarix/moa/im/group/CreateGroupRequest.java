/*
 * Parses the server's reply to a group-creation request into the new room's id. The base request
 * class calls inThreadParseResponseData with the raw response text, and the returned id, or null,
 * is the parse result. A nonzero code is stored on mRequestData instead, so callers can tell a
 * server refusal from a parse failure.
 */
package com.valtarix.moa.im.group;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class CreateGroupRequest extends OBAsyncRequest {

    public CreateGroupRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        String roomId = null;
        QLog.d("MOA_IMModule", "CreateGroupRequest -- " + response);

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // Any code other than 0 counts as a refusal; a missing code defaults to -1 and so also
            // counts as one.
            if (code != 0) {
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }

            if (json == null) {
                return null;
            }

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                roomId = data.optString("id");
            }
        } catch (Exception e) {
            // roomId is assigned only at the end of the try block, so any exception leaves it
            // null.
            reportException(e);
        }

        return roomId;
    }
}
