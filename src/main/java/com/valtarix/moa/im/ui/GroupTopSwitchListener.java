/*
 * Sends the group detail top switch state to RongIMHelper.setConversationTop for the group
 * conversation.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.SwitchButton;

import io.rong.imlib.model.Conversation;

class GroupTopSwitchListener implements SwitchButton.OnCheckedChangeListener {
    final GroupDetailActivity activity;

    GroupTopSwitchListener(GroupDetailActivity groupDetailActivity) {
        this.activity = groupDetailActivity;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            // Both branches need groupInfo, so a toggle made before it loads changes only the
            // switch and not the stored conversation.
            if (this.activity.groupInfo != null) {
                RongIMHelper.setConversationTop(this.activity, Conversation.ConversationType.GROUP, this.activity.groupInfo.mGroupId, true);
            }
        } else if (this.activity.groupInfo != null) {
            RongIMHelper.setConversationTop(this.activity, Conversation.ConversationType.GROUP, this.activity.groupInfo.mGroupId, false);
        }
    }
}
