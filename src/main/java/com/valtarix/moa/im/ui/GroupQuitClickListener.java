/*
 * Confirm-button callback that starts quitting the group. It shows a progress dialog, cancels any
 * request tracked in conversationRequestId, and asks GroupRequestManager to remove the current
 * user from groupId. GroupQuitRequestCallback continues the chain from there.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class GroupQuitClickListener implements CustomPromptDialog.ButtonCallback {
    final GroupDetailActivity activity;

    GroupQuitClickListener(GroupDetailActivity groupDetailActivity) {
        this.activity = groupDetailActivity;
    }

    @Override
    public void onClick() {
        this.activity.showProgressDialog(0);
        if (this.activity.conversationRequestId != null) {
            GroupRequestManager.getInstance().cancelRequest(this.activity.conversationRequestId.intValue());
            this.activity.conversationRequestId = null;
        }
        GroupRequestManager.getInstance().quitGroup(this.activity.groupId, AccountInfoManager.INSTANCE.getUserID(), new GroupQuitRequestCallback(this));
    }
}
