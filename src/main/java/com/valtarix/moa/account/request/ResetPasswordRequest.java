/*
 * Parses the reset-password response. On success the code reads a login-style payload into an
 * AccountData with the ID, session, chat token and optional user profile.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.data.AccountData;

import org.json.JSONObject;

/**
 * 重置密码，找回密码
 */
public class ResetPasswordRequest extends OBAsyncRequest{

	public ResetPasswordRequest(OBAsyncRequestCallback callback) {
		super(callback);
	}

	@Override
	public Object inThreadParseResponseData(int statusCode, String responseString) {
		QLog.d("MOA_AccountModule", "ResetPasswordRequest -- statusCode=" + statusCode);
		Object obj = null;  
		if(responseString != null){
			try{
				JSONObject response = new JSONObject(responseString);

				// An absent code becomes -1 and is handled as an error.
				int iRetCode = response.optInt("code", -1);
				String imsg = response.optString("msg");

				// On failure, the code and message go to mRequestData and null is returned, the
				// same result as an unparsable body, whose exception goes to reportException.
				if ( 0 != iRetCode){
					mRequestData.userDefErrorCode = iRetCode;
					mRequestData.userDefErrorMsg = imsg;
				}else {
					if(response != null){
						JSONObject data = response.optJSONObject("data");
						if(null != data){
							AccountData accauntData = new AccountData();
							accauntData.userid = data.optString("userId");
							accauntData.session = data.optString("session");
							accauntData.imtoken = data.optString("token");

							// userInfo is optional. When it is missing, only the ID, session and
							// token are set, and sex defaults to 0 when userInfo lacks it.
							JSONObject userinfo = data.optJSONObject("userInfo");
							if(null != userinfo){
								accauntData.userName = userinfo.optString("name");
								accauntData.userGender = userinfo.optInt("sex");
								accauntData.userPortrait = userinfo.optString("imgurl");
								accauntData.phone = userinfo.optString("mobile");
							}
							obj = accauntData;
						}
					}
				}

			}catch(Exception e){
				reportException(e);
			}
		}
		return obj;
	}

}
