/*
 * Parses a reply listing several groups into a list of MGroupInfo. Each group is cached through
 * UserInfoManager as soon as it is built. Each data entry needs a roomInfo object for its id, name
 * and owner. It may also carry member avatar URLs under userInfo and member ids under userIds. A
 * nonzero code is copied to mRequestData and gives null. An exception also gives null, but groups
 * saved before the failure stay cached.
 */
package com.valtarix.moa.im.group;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupInfoRequest extends OBAsyncRequest {

    public GetGroupInfoRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        QLog.d("MOA_IMModule", "GetGroupInfoRequest -- " + response);
        List<MGroupInfo> groupInfoList = null;

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // Any nonzero code, or a missing code read as -1, is a server refusal whose code and
            // message go to mRequestData.
            if (code != 0) {
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }

            if (json == null) {
                return null;
            }
            JSONArray dataArray = json.optJSONArray("data");
            // When data is missing or not an array, the result is null rather than an empty list.
            if (dataArray != null) {
                groupInfoList = new ArrayList<MGroupInfo>();
                for (int i2 = 0, n = dataArray.length(); i2 < n; i2++) {
                    JSONObject object = dataArray.optJSONObject(i2);
                    // Entries that are not objects, or that lack roomInfo, are skipped quietly.
                    // Skipping keeps the rest of the list, whereas a bad userInfo element below
                    // aborts the whole parse.
                    if (object == null) {
                        continue;
                    }

                    JSONObject roomInfo = object.optJSONObject("roomInfo");
                    if (roomInfo == null) {
                        continue;
                    }

                    MGroupInfo groupInfo = new MGroupInfo();

                    groupInfo.mGroupId = roomInfo.optString("roomid");
                    groupInfo.mGroupName = roomInfo.optString("name");
                    groupInfo.mOwnerUserId = roomInfo.optString("userId");

                    JSONArray userArray = object.optJSONArray("userInfo");
                    if (userArray != null) {
                        for (int i3 = 0, n2 = userArray.length(); i3 < n2; i3++) {
                            JSONObject userObject = userArray.getJSONObject(i3);
                            if (userObject != null) {
                                groupInfo.mImgUrls.add(userObject.optString("imgurl"));
                            }
                        }
                    }

                    JSONArray userIdArray = object.optJSONArray("userIds");
                    if (userIdArray != null) {
                        for (int i3 = 0, n2 = userIdArray.length(); i3 < n2; i3++) {
                            String userId = userIdArray.optString(i3);
                            // A missing or empty id is skipped, so mGroupUserIds may be shorter
                            // than the raw array.
                            if (!TextUtils.isEmpty(userId)) {
                                groupInfo.mGroupUserIds.add(userId);
                            }
                        }
                    }

                    // Each group is cached before it is added to the list, so the cache is updated
                    // one group at a time while parsing continues.
                    UserInfoManager.getInstance().saveGroupInfo(groupInfo);
                    groupInfoList.add(groupInfo);
                }
            }
        } catch (Exception e) {
            reportException(e);
            groupInfoList = null;
        }

        return groupInfoList;
    }
}
