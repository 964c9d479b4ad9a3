/*
 * Parses the app version reply into a VersionCheckData. Code 0 with a data object fills
 * mustUpdate, size, version, description and update URL and sets code to 0. Code 0 without data
 * returns an object whose code is 1.
 */
package com.valtarix.moa.personal.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.personal.data.VersionCheckData;

import org.json.JSONObject;

public class VersionCheckRequest extends OBAsyncRequest {

  public VersionCheckRequest(OBAsyncRequestCallback callback) {
    super(callback);
  }

  @Override
  public Object inThreadParseResponseData(int requestCode, String reqResultData) {
    VersionCheckData requestResult = null;
    QLog.e("MOA_PERSIONAL", "GetNewAppVersionRequest -- " + reqResultData);
    if (reqResultData != null) {
      try {
        JSONObject resultJson = new JSONObject(reqResultData);
        int resultCode = resultJson.optInt("code", -1);
        String resultMsg = resultJson.optString("msg");
        // Other codes, with -1 for a missing one, store code and msg in mRequestData and return
        // null.
        if (resultCode != 0) {
          mRequestData.userDefErrorCode = resultCode;
          mRequestData.userDefErrorMsg = resultMsg;
        } else {
          if (resultJson != null) {
            JSONObject dataJson = resultJson.optJSONObject("data");
            VersionCheckData versionData = new VersionCheckData();
            if (dataJson != null) {
              versionData.setCode(0);
              // mustUpdate arrives as text and is parsed here; when it is absent, optString gives
              // an empty string, parseInt throws, and the catch below takes over.
              versionData.setMustUpdate(Integer.parseInt(dataJson.optString("mustUpdate")));
              versionData.setNewApkSize(dataJson.optString("newApkSize"));
              versionData.setNewVersion(dataJson.optString("newVersion"));
              versionData.setNewVersionDescription(dataJson.optString("newVersionDescription"));
              versionData.setUpdateUrl(dataJson.optString("updateUrl"));
              dataJson.optJSONObject("userInfo");
            } else {
              versionData.setCode(1);
            }
            requestResult = versionData;
          }
        }
      } catch (Exception e) {
        reportException(e);
        // Among these parsers only this one calls retryRequest after reporting an exception,
        // passing null; it still returns null.
        retryRequest(null);
      }
    }

    return requestResult;
  }
}
