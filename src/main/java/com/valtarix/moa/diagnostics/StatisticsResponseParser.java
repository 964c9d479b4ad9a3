/*
 * Parses the statistics upload response and acts on it. A nonzero code is stored as the request's
 * error code and message. Otherwise each data.succ entry's key is passed to
 * StatisticsManager.deleteFile, and the last-upload time moves forward only when succ has at least
 * one entry. The method always returns null.
 */
package com.valtarix.moa.diagnostics;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsResponseParser extends OBAsyncRequest {

    public StatisticsResponseParser(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int statusCode, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject response = new JSONObject(data);
                // optInt gives 0 when code is missing or not numeric, so such a response takes the
                // success path.
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code != 0) {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                } else {
                    JSONObject jobject = response.optJSONObject("data");
                    if (jobject != null) {
                        JSONArray jsons = jobject.optJSONArray("succ");
                        if (jsons != null && jsons.length() > 0) {
                            for (int i = 0; i < jsons.length(); ++i) {
                                JSONObject json = jsons.optJSONObject(i);
                                if (json != null) {
                                    String key = json.optString("key");
                                    if (!TextUtils.isEmpty(key)) {
                                        StatisticsManager.getInstance().deleteFile(key);
                                    }
                                }
                            }
                            StatisticsManager.getInstance().updateLastTime();
                        }
                    }
                }
            } catch (JSONException exp) {
                // Malformed JSON is reported, and every file stays in place for a later upload.
                reportException(exp);
            }
        }
        return null;
    }
}
