/*
 * Parses the reply to a group lookup by code into an MGroupInfo. The result carries the room's id,
 * name and owner, each member's avatar URL, and the inviting user's id. A nonzero code is copied
 * to mRequestData and gives null. A parse exception also yields null, because the partly filled
 * object is dropped. Unlike the other group lookups, this result is not cached.
 */
package com.valtarix.moa.im.group;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.userinfo.MGroupInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupInfoByCodeRequest extends OBAsyncRequest {

    public GetGroupInfoByCodeRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        QLog.d("MOA_IMModule", "GetGroupInfoByCodeRequest -- " + response);
        MGroupInfo groupInfo = null;

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // A nonzero code, or a missing code read as -1, marks a server refusal. Its code and
            // message are kept on mRequestData.
            if (code != 0) {
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }

            if (json == null) {
                return null;
            }

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                groupInfo = new MGroupInfo();

                JSONObject roomInfo = data.optJSONObject("roomInfo");
                groupInfo.mGroupId = roomInfo.optString("roomid");
                groupInfo.mGroupName = roomInfo.optString("name");
                groupInfo.mOwnerUserId = roomInfo.optString("userId");

                // Only avatar URLs are taken from the member entries, in server order. Member ids
                // are not collected here.
                JSONArray userArray = data.optJSONArray("userInfo");
                if (userArray != null) {
                    for (int i2 = 0, n = userArray.length(); i2 < n; i2++) {
                        JSONObject object = userArray.getJSONObject(i2);
                        if (object != null) {
                            groupInfo.mImgUrls.add(object.optString("imgurl"));
                        }
                    }
                }

                // inviteUserId is read from data itself, not from roomInfo.
                groupInfo.inviteUserId = data.optString("inviteUserId");
            }
        } catch (Exception e) {
            reportException(e);
            // groupInfo may already exist when parsing fails, so it is cleared to avoid returning
            // a half-filled group.
            groupInfo = null;
        }

        return groupInfo;
    }
}
