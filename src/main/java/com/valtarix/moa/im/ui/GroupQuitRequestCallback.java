/*
 * Handles the server reply to the quit-group request. Success fetches the group conversation from
 * RongIMClient and continues in GroupConversationCallback. An error closes the progress dialog and
 * shows the failure.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.group.GroupRequestManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class GroupQuitRequestCallback implements GroupRequestManager.QuitGroupCallback {
    final GroupQuitClickListener clickListener;

    GroupQuitRequestCallback(GroupQuitClickListener groupQuitClickListener) {
        this.clickListener = groupQuitClickListener;
    }

    @Override
    public void onSuccess(boolean isSuccess, long groupId) {
        // The activity's groupId is used here, not the id passed to this callback.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, this.clickListener.activity.groupId, new GroupConversationCallback(this));
    }

    @Override
    public void onError(int errorType, int errCode, int worstErrorCode, String errMsg) {
        this.clickListener.activity.dismissProgressDialog();
        this.clickListener.activity.showRequestFail(errorType, errCode, worstErrorCode, errMsg);
    }
}
