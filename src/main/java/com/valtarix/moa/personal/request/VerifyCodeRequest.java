/*
 * Parses the reply to a verification code check. Code 0 returns Integer 0, while any other code,
 * including -1 for a missing one, stores code and msg in mRequestData and returns null. JSON that
 * cannot be parsed is reported and also returns null.
 */
package com.valtarix.moa.personal.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class VerifyCodeRequest extends OBAsyncRequest {

  public VerifyCodeRequest(OBAsyncRequestCallback callback) {
    super(callback);
  }

  @Override
  public Object inThreadParseResponseData(int requestCode, String reqResultData) {
    Integer requestResult = null;
    QLog.d("MOA_AccountModule", "GetVerifyCodeRequest--" + reqResultData);
    if (reqResultData != null) {
      try {
        JSONObject resultJson = new JSONObject(reqResultData);
        int resultCode = resultJson.optInt("code", -1);
        String resultMsg = resultJson.optString("msg");
        if (resultCode != 0) {
          mRequestData.userDefErrorCode = resultCode;
          mRequestData.userDefErrorMsg = resultMsg;
        } else {
          // The value itself is ignored, because the verify success callback in RequestManager
          // carries no data.
          requestResult = 0;
        }
      } catch (Exception e) {
        reportException(e);
      }
    }

    return requestResult;
  }
}
