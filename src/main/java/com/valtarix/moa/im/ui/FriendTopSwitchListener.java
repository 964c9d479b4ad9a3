/*
 * Sends the friend detail top switch state to RongIMHelper.setConversationTop for the private
 * conversation with friendId. It sets the top flag when checked and clears it when unchecked.
 * FriendTopConversationCallback sets this same switch from the stored conversation.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.SwitchButton;

import io.rong.imlib.model.Conversation;

class FriendTopSwitchListener implements SwitchButton.OnCheckedChangeListener {
    final FriendDetailActivity activity;

    FriendTopSwitchListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            RongIMHelper.setConversationTop(this.activity, Conversation.ConversationType.PRIVATE, this.activity.friendId, true);
        } else {
            RongIMHelper.setConversationTop(this.activity, Conversation.ConversationType.PRIVATE, this.activity.friendId, false);
        }
    }
}
