/*
 * Handles the result of the create request started by BottomActionListener. On success it
 * dismisses the progress dialog, loads the new group's info, opens the group's chat and closes the
 * picker. On error it shows the failure and keeps the picker open so the user can retry.
 */
package com.valtarix.moa.contact.ui;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class GroupCreateCallback implements GroupRequestManager.CreateGroupCallback {
    final BottomActionListener listener;

    GroupCreateCallback(BottomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String groupId, boolean isCache, long startTime) {
        listener.activity.dismissProgressDialog();
        // Requests info for the new group with the flag set to false, before its conversation is
        // opened.
        UserInfoManager.getInstance().getGroupInfo(groupId, false);
        RongIMHelper.openConversation(listener.activity, Conversation.ConversationType.GROUP, groupId, "");
        // The picker is closed only after the conversation is started, so the chat screen opens in
        // its place.
        OBActivityHelper.closeActivity(listener.activity);
    }

    @Override
    public void onError(int status, int tRet, int requestId, String msg) {
        listener.activity.dismissProgressDialog();
        listener.activity.showRequestFail(status, tRet, requestId, msg);
    }
}
