/*
 * Parses the reply to a login-phone change into an AccountData for AccountRequestManager to hand
 * to ChangeLoginPhoneCallback. A missing or non-zero code stores that code and msg in
 * mRequestData's userDefErrorCode and userDefErrorMsg and yields null. Code 0 with a data object
 * yields the user id, session and token, plus name, sex, picture and phone from userInfo.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.data.AccountData;

import org.json.JSONObject;

public class ChangeLoginPhoneRequest extends OBAsyncRequest {

    public ChangeLoginPhoneRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int statusCode, String data) {
        // the response carries session and token, so only the status is logged
        QLog.d("MOA_AccountModule", "UpdateLoginPwdRequest -- " + statusCode);

        AccountData resData = null;
        if (data != null) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                
                // optInt defaults to -1, so a reply without code counts as an error:
                // {"code":0,"data":{...}} succeeds, while {"msg":"x"} stores -1 and x.
                int error = jsonObj.optInt("code", -1);
                String msg = jsonObj.optString("msg");
                if (error != 0) {
                    mRequestData.userDefErrorCode = error;
                    mRequestData.userDefErrorMsg = msg;
                } else {
                    if (jsonObj != null) {
                        // Without a data object, the result stays null even when code is 0.
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        if (dataObj != null) {
                            resData = new AccountData();
                            resData.userid = dataObj.optString("userId");
                            resData.session = dataObj.optString("session");
                            resData.imtoken = dataObj.optString("token");
                            // userInfo is optional; org.json's opt methods give an empty string
                            // for an absent text field and 0 for an absent sex.
                            JSONObject userInfo = dataObj.optJSONObject("userInfo");
                            if(userInfo != null){
                                resData.userName = userInfo.optString("name");
                                resData.userGender = userInfo.optInt("sex");
                                resData.userPortrait = userInfo.optString("imgurl");
                                resData.phone = userInfo.optString("mobile");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is passed to reportException, and the method returns null.
                reportException(e);
            }
        }
        return resData;
    }
}
