/*
 * Parses one page of followed groups into a HashMap for CollectedGroupsListener. With "code" 0 it
 * stores "total" from data.total and "groups" as a list of MGroupInfo built from each element's
 * roomid and name. A nonzero code stores "code" and "msg" in mRequestData and returns null. A
 * missing data object or data array still returns the map, holding only what was filled so far.
 */
package com.valtarix.moa.contact.collection;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.userinfo.MGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCollectedGroupRequest extends OBAsyncRequest {

    public GetCollectedGroupRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHash, String data) {
        QLog.d("MOA_ContactModule", "GetCollectedGroupRequest -- " + data);
        if (null != data) {
            // Built before parsing, so it can be returned partly filled: no "data" object gives an
            // empty map, and no inner array gives a map with only "total".
            HashMap<String, Object> mParsedResult = new HashMap<>();

            try {
                JSONObject jsonObject = new JSONObject(data);
                int errorCode = jsonObject.optInt("code", -1);
                String errorMsg = jsonObject.optString("msg");
                if (errorCode == 0) {
                    JSONObject jData = jsonObject.optJSONObject("data");
                    if (jData != null) {
                        mParsedResult.put("total",
                                Integer.parseInt(jData.optString("total", "0")));

                        JSONArray arrays = jData.optJSONArray("data");
                        if (arrays != null) {
                            ArrayList<MGroupInfo> personllist = new ArrayList<>();
                            JSONObject att;
                            for (int i = 0; i < arrays.length(); i++) {
                                // An element that is not a JSON object makes getJSONObject throw,
                                // which abandons the whole page through the catch and returns
                                // null.
                                att = arrays.getJSONObject(i);
                                if (att != null) {
                                    MGroupInfo attPerson = new MGroupInfo();
                                    // A missing roomid or name becomes an empty string through
                                    // optString.
                                    attPerson.mGroupId = att.optString("roomid");
                                    attPerson.mGroupName = att.optString("name");
                                    personllist.add(attPerson);
                                }
                            }
                            mParsedResult.put("groups", personllist);
                        } else {
                            return mParsedResult;
                        }
                    } else {
                        return mParsedResult;
                    }
                } else {
                    mRequestData.userDefErrorCode = errorCode;
                    mRequestData.userDefErrorMsg = errorMsg;
                    return null;
                }

                return mParsedResult;
            } catch (Exception e) {
                // Any parsing exception is reported and then falls through to the null return.
                reportException(e);
            }
        }

        return null;
    }
}
