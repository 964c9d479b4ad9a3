/*
 * Parses a QR-code reply into a QrCodeInfo that holds the msg and code strings found inside data.
 * A nonzero top-level code is copied to mRequestData and gives null, and so do a missing data
 * object or a parse exception.
 */
package com.valtarix.moa.im.group;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.QrCodeInfo;

import org.json.JSONObject;

public class GetQrCodeRequest extends OBAsyncRequest {

    public GetQrCodeRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        QLog.d("MOA_IMModule", "GetQrCodeRequest -- " + response);
        QrCodeInfo qrCodeInfo = null;

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // The top-level code is an int result status, separate from the code string read from
            // data below. Any nonzero value, or a missing value read as -1, means refusal.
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
                qrCodeInfo = new QrCodeInfo();
                qrCodeInfo.msg = data.optString("msg");
                qrCodeInfo.code = data.optString("code");
            }
        } catch (Exception e) {
            // qrCodeInfo is assigned only after JSON parsing succeeds, so an exception here
            // normally leaves the result null.
            reportException(e);
        }

        return qrCodeInfo;
    }

}
