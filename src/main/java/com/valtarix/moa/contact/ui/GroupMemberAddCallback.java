/*
 * Handles the result of adding the selected persons to fromGroupId. On success it refreshes that
 * group's info with the flag set to true and finishes the activity. On error it shows the failure
 * and keeps the screen open.
 */
package com.valtarix.moa.contact.ui;

import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

class GroupMemberAddCallback implements GroupRequestManager.JoinGroupCallback {
    final BottomActionListener listener;

    GroupMemberAddCallback(BottomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(boolean isCache, long requestId) {
        listener.activity.dismissProgressDialog();
        UserInfoManager.getInstance().getGroupInfo(listener.activity.fromGroupId, true);
        listener.activity.finish();
    }

    @Override
    public void onError(int status, int retcode, int requestId, String msg) {
        listener.activity.dismissProgressDialog();
        listener.activity.showRequestFail(status, retcode, requestId, msg);
    }
}
