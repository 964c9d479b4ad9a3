/*
 * Receives the result of a friend-info request started by UserInfoManager for one user id. On
 * success it stores the user in the manager's memory cache and drops the id from the pending set.
 * It refreshes the account portrait when the user is the logged-in one, then posts the user on the
 * EventBus. On error it hands the status to the account manager and drops the pending id.
 */
package com.valtarix.moa.contact.userinfo;

import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

import org.greenrobot.eventbus.EventBus;

class FriendInfoCallback implements GroupRequestManager.FriendInfoCallback {

    final UserInfoManager owner;
    final String id;

    FriendInfoCallback(UserInfoManager owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onSuccess(MUserInfo user, boolean fromServer, long timestamp) {
        QLog.d("MOA_IMModule", "onGetFriendInfoComplete -- " + user.mUserId
                + " | " + user.mUserName + " | " + user.mImgUrl);

        owner.userInfoCache.put(user.mUserId, user);
        // Until the id leaves this set, getUserInfo returns null for it without starting another
        // lookup.
        owner.pendingUserIds.remove(id);

        if (user != null && !TextUtils.isEmpty(user.mUserId) &&
                user.mUserId.equals(AccountInfoManager.INSTANCE.getUserID())){
            AccountInfoManager.INSTANCE.updateUserPortrait(user.mImgUrl);
        }
        EventBus.getDefault().post(user);
    }

    @Override
    public void onError(int source, int what, int status, String desc) {
        AccountInfoManager.INSTANCE.kickLoginByServer(status);
        // The id is cleared on failure too, so the next lookup retries instead of getting null
        // while the id stays pending.
        owner.pendingUserIds.remove(id);
    }
}
