/*
 * Parses the response to sending a verification code into a plain success marker: the Integer 0 on
 * success, or null with the server's code and message recorded on the request data.
 */
package com.valtarix.moa.account.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;

import org.json.JSONObject;

public class GetVerificationCodeRequest extends OBAsyncRequest{
	public GetVerificationCodeRequest(OBAsyncRequestCallback callback) {
		super(callback);
	}

	@Override
	public Object inThreadParseResponseData(int statusCode, String responseString) {
		QLog.d("MOA_AccountModule", "GetVerificationCodeRequest -- " + responseString);
		Object response = null; 
		if(responseString != null){
			// This is set before parsing, so a body that is not valid JSON still yields 0, because
			// the catch only reports the exception and leaves this value.
			response = 0; // Just indicate the request finished successfully
		}
		if(responseString != null){
			try{
				JSONObject response1 = new JSONObject(responseString);

				int iRetCode = response1.optInt("code", -1);
				String imsg = response1.optString("msg");

				if ( 0 != iRetCode){
					mRequestData.userDefErrorCode = iRetCode;
					mRequestData.userDefErrorMsg = imsg;
					response = null;
				}

			}catch(Exception e){
				reportException(e);
			}
		}
		return response;
	}
}
