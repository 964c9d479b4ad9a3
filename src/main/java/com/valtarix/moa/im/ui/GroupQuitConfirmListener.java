/*
 * Dialog button callback that deletes the group conversation through RongIMHelper, using the id
 * held in the loaded groupInfo.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.CustomPromptDialog;

import io.rong.imlib.model.Conversation;

class GroupQuitConfirmListener implements CustomPromptDialog.ButtonCallback {
    final GroupDetailActivity activity;

    GroupQuitConfirmListener(GroupDetailActivity groupDetailActivity) {
        this.activity = groupDetailActivity;
    }

    @Override
    public void onClick() {
        // Nothing happens until groupInfo is loaded, because the id comes from groupInfo and not
        // from the activity's groupId field.
        if (this.activity.groupInfo != null) {
            RongIMHelper.deleteConversation(this.activity, Conversation.ConversationType.GROUP, this.activity.groupInfo.mGroupId);
        }
    }
}
