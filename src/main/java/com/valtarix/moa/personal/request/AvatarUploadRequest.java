/*
 * Turns the server's JSON reply to an avatar upload into the new image URL on the request's worker
 * thread; a null return means no usable URL was found.
 */
package com.valtarix.moa.personal.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class AvatarUploadRequest extends OBAsyncRequest {

  public AvatarUploadRequest(OBAsyncRequestCallback callback) {
    super(callback);
  }

  @Override
  public Object inThreadParseResponseData(int requestCode, String reqResultData) {
    String requestResult = null;
    QLog.d("PostAvatarRequest", "GetCollectedGroupRequest -- " + reqResultData);
    if (reqResultData != null) {
      try {
        JSONObject resultJson = new JSONObject(reqResultData);
        // A reply without a code reads as -1 and is handled like any nonzero code: code and msg
        // are copied into mRequestData and the result stays null.
        int resultCode = resultJson.optInt("code", -1);
        String resultMsg = resultJson.optString("msg");
        if (resultCode != 0) {
          mRequestData.userDefErrorCode = resultCode;
          mRequestData.userDefErrorMsg = resultMsg;
        } else {
          JSONObject dataJson = resultJson.optJSONObject("data");

          if (dataJson!= null) {
            String imageUrl = dataJson.optString("imgurl");
            // Code 0 with a missing data object or an empty imgurl also yields null.
            if(!TextUtils.isEmpty(imageUrl)){
              requestResult = imageUrl;
            }
          }
        }
      } catch (Exception e) {
        // JSON that cannot be parsed is reported and returns null.
        reportException(e);
      }
    }

    return requestResult;
  }
}
