/*
 * Parses the JSON response for the collected persons into a map that holds a total count and a
 * list of Person objects. A nonzero or missing "code" stores the server's code and message in
 * mRequestData and yields null. Any exception during parsing goes to reportException and also
 * yields null.
 */
package com.valtarix.moa.contact.collection;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取 收藏的人员详情
 * 获取请求
 */
public class GetCollectedPersonsRequest extends OBAsyncRequest {
    public GetCollectedPersonsRequest(OBAsyncRequestCallback listener) {
        super(listener);
    }

    @Override
    public Object inThreadParseResponseData(int responseCode, String responseData) {
        // Stays null for a null body, an error code or an exception; a success with no "data"
        // object returns an empty map instead.
        HashMap<String, Object> result = null;
        QLog.d("MOA_ContactModule", "GetCollectedPersonsRequest" + " -- " + responseData);
        if (null != responseData) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                // A missing code defaults to -1, so such a response is treated as an error.
                int code = jsonObject.optInt("code", -1);
                String errmsg = jsonObject.optString("msg");
                if (code != 0) {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = errmsg;
                } else {
                    HashMap<String, Object> parsed = new HashMap<>();
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (null != data) {
                        // "total" is read as a string and then parsed; a non-numeric value throws
                        // into the outer catch and discards the whole result.
                        parsed.put("total", Integer.parseInt(data.optString("total", "0")));
                        JSONArray persons = data.optJSONArray("data");
                        if (null != persons) {
                            ArrayList<Person> personList = new ArrayList<>();
                            for (int i = 0; i < persons.length(); i++) {
                                // getJSONObject throws on an element that is not an object, which
                                // also ends the parse with a null result.
                                JSONObject personJson = persons.getJSONObject(i);
                                if (personJson != null) {
                                    Person person = new Person();
                                    person.mMobile = personJson.optString("mobile");
                                    person.mUid = personJson.optString("userId");
                                    // A missing or non-numeric "sex" leaves that person's default
                                    // gender and keeps the rest of the list.
                                    try {
                                        person.mGender = Integer.parseInt(personJson.optString("sex"));
                                    } catch (NumberFormatException e) {
                                        // keep the default gender for this person
                                    }
                                    person.mName = personJson.optString("name");
                                    person.mImageUrl = personJson.optString("imgurl");
                                    personList.add(person);
                                }
                            }
                            // Only put when the inner "data" array exists, so a successful map may
                            // carry "total" alone.
                            parsed.put("persons", personList);
                        }
                    }
                    result = parsed;
                }
            } catch (Exception e) {
                reportException(e);
            }
        }
        return result;
    }
}
