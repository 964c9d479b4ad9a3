/*
 * Checks the gender update response and returns the Integer 0 only when code is 0; otherwise it
 * returns null, with the code and message stored on mRequestData.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class UpdateUserGenderRequest extends OBAsyncRequest{
	public UpdateUserGenderRequest(OBAsyncRequestCallback callback) {
		super(callback);
	}

	@Override
	public Object inThreadParseResponseData(int statusCode, String responseString) {
		QLog.d("MOA_AccountModule", "UpdateUserGenderRequest--" + responseString);
		Object response = null; 
		if(responseString != null){
			try{
				JSONObject response1 = new JSONObject(responseString);

				int iRetCode = response1.optInt("code", -1);
				String imsg = response1.optString("msg");

				if ( 0 != iRetCode){
					mRequestData.userDefErrorCode = iRetCode;
					mRequestData.userDefErrorMsg = imsg;
				}else{
					// Unlike the verification-code parser, a body that fails to parse returns null
					// here, because 0 is set only after a zero code is read.
					response = 0;
				}

			}catch(Exception e){
				reportException(e);
			}
		}
		return response;
	}
}
