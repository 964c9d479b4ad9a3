package com.valtarix.moa.contact.userinfo;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class UserGroupInfoCallback implements GroupRequestManager.GroupInfoCallback {
    final UserInfoTask parent;

    UserGroupInfoCallback(UserInfoTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(List<MGroupInfo> groups, boolean isOri, long reqResultTime) {
        this.parent.parent.mManager.pendingIds.remove(this.parent.parent.id);
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                MGroupInfo group = groups.get(i);
                if (group != null) {
                    this.parent.parent.mManager.groupCache.put(group.mGroupId, group);
                    EventBus.getDefault().c(group);
                    this.parent.parent.mManager.pendingIds.remove(group.mGroupId);
                }
            }
        }
    }

    @Override
    public void onError(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg) {
        this.parent.parent.mManager.pendingIds.remove(this.parent.parent.id);
        AccountInfoManager.INSTANCE.kickLoginByServer(userDefErrorCode);
    }
}
