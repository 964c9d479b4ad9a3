/*
 * Parses a group's member list into MUserInfo objects, one per object entry in the data array.
 * Each member's name, avatar, mobile and gender come from the local contact found by userId when
 * there is one. Otherwise they come from the server entry. A nonzero code is copied to
 * mRequestData and gives null. A successful reply without a data array gives an empty list, and an
 * exception discards the list and returns null.
 */
package com.valtarix.moa.im.group;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.userinfo.MUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupUsersRequest extends OBAsyncRequest {


    public GetGroupUsersRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        QLog.d("MOA_IMModule", "GetGroupUsersRequest -- " + response);
        List<MUserInfo> userList = null;

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // Any nonzero code is a refusal, and a missing code counts as -1. In that case the
            // result is null, not an empty list.
            if (code != 0) {
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }

            // The list is created before the data check, so success with no members yields an
            // empty list. Callers can therefore treat null as failure only.
            userList = new ArrayList<MUserInfo>();

            if (json == null) {
                return userList;
            }

            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray == null) {
                return userList;
            }

            for (int i2 = 0, n = jsonArray.length(); i2 < n; i2++) {
                JSONObject object = jsonArray.optJSONObject(i2);
                if (object == null) {
                    continue;
                }

                // A missing userId becomes an empty string, which is still looked up and kept in
                // the result.
                String userId = object.optString("userId");
                String userName;
                String imageUrl;
                String mobile;
                int gender;
                // Prefer the locally known contact's details over the server's
                Person person = ContactUtils.findPersonById(userId);
                if (person != null) {
                    userName = person.mName;
                    imageUrl = person.mImageUrl;
                    mobile = person.mMobile;
                    gender = person.mGender;
                } else {
                    userName = object.optString("name");
                    imageUrl = object.optString("imgurl");
                    mobile = object.optString("mobile");
                    // Server-side gender defaults to 0 when absent, unlike the friend lookup's
                    // default of 1.
                    gender = object.optInt("gender");
                }
                MUserInfo userInfo = new MUserInfo(userId, userName, imageUrl, mobile, gender);
                userList.add(userInfo);
            }
        } catch (Exception e) {
            reportException(e);
            // The list may already be partly filled, so it is cleared to make failure return null.
            userList = null;
        }

        return userList;
    }
}
