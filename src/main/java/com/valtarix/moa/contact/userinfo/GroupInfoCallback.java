/*
 * Callback for a group info request made on behalf of UserInfoManager; it writes into that
 * manager's groupInfoCache and pendingGroupIds. On success every returned group is cached, dropped
 * from the pending set and posted on EventBus. On failure the requested id is only released, and
 * the error code goes to the account manager.
 */
package com.valtarix.moa.contact.userinfo;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Completes a server lookup started by getGroupInfo. It caches each group, releases the pending
 * ids and posts each group on EventBus.
 */
class GroupInfoCallback implements GroupRequestManager.GroupInfoCallback {
    final UserInfoManager owner;
    /**
     * The group id the request was made for. It is cleared from pendingGroupIds on both outcomes,
     * so it never stays pending after a reply.
     */
    final String id;

    GroupInfoCallback(UserInfoManager owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onSuccess(List<MGroupInfo> groups, boolean isOri, long reqResultTime) {
        // Removed first, so the id is released even when the server returns no matching group.
        owner.pendingGroupIds.remove(id);
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                MGroupInfo group = groups.get(i);
                if (group != null) {
                    // Cached before posting, so a subscriber that reads the cache during the post
                    // finds the group.
                    owner.groupInfoCache.put(group.mGroupId, group);
                    EventBus.getDefault().post(group);
                    // A reply can hold several groups, so each one returned is also released, not
                    // only the requested id.
                    owner.pendingGroupIds.remove(group.mGroupId);
                }
            }
        }
    }

    @Override
    public void onError(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg) {
        owner.pendingGroupIds.remove(id);
        // Hands the server's own error code to kickLoginByServer; the other codes are not used.
        AccountInfoManager.INSTANCE.kickLoginByServer(userDefErrorCode);
    }
}
