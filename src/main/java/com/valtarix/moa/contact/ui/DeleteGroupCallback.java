/*
 * Handles the result of removing the selected members from fromGroupId, reaching the activity
 * through the confirm listener and the bottom action listener. On success it refreshes the group's
 * info and closes the screen. On error it shows the failure and leaves the screen open.
 */
package com.valtarix.moa.contact.ui;

import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

class DeleteGroupCallback implements GroupRequestManager.QuitGroupCallback {
    final DeleteGroupConfirmListener confirmListener;

    DeleteGroupCallback(DeleteGroupConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(boolean isCache, long requestId) {
        confirmListener.listener.activity.dismissProgressDialog();
        // Refreshes the group's info with the flag set to true, so the removed members are
        // reflected once the screen is finished.
        UserInfoManager.getInstance().getGroupInfo(confirmListener.listener.activity.fromGroupId, true);
        confirmListener.listener.activity.finish();
    }

    @Override
    public void onError(int status, int retcode, int requestId, String msg) {
        confirmListener.listener.activity.dismissProgressDialog();
        confirmListener.listener.activity.showRequestFail(status, retcode, requestId, msg);
    }
}
