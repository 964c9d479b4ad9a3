/*
 * Extracts the session string from the update-login response, so the caller gets that session on
 * success, or null with the error recorded when the code is nonzero.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

/**
 * 更新登陆信息
 */
public class UpdateLoginRequest extends OBAsyncRequest{
	public UpdateLoginRequest(OBAsyncRequestCallback callback) {
		super(callback);
	}
	@Override
	public Object inThreadParseResponseData(int statusCode,String responseString) {
		QLog.d("MOA_AccountModule", "UpdateLoginRequest -- statusCode=" + statusCode);
		Object obj = null; 
		if(responseString != null){
			try{
				JSONObject response = new JSONObject(responseString);

				int iRetCode = response.optInt("code", -1);
				String imsg = response.optString("msg");

				if ( 0 != iRetCode){
					mRequestData.userDefErrorCode = iRetCode;
					mRequestData.userDefErrorMsg = imsg;
				}else {
					if(response != null){
						JSONObject data = response.optJSONObject("data");
						if(null != data){
							// The result is the session as a String, not an AccountData; a data
							// object lacking session yields an empty string rather than null.
							String session = data.optString("session");
							obj = session;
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
