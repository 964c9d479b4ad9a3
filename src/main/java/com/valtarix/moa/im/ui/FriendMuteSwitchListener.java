/*
 * Passes the friend detail notification switch state to RongIMHelper.setConversationNotification
 * for the private conversation with friendId.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.SwitchButton;

import io.rong.imlib.model.Conversation;

class FriendMuteSwitchListener implements SwitchButton.OnCheckedChangeListener {
    final FriendDetailActivity activity;

    FriendMuteSwitchListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // FriendNotificationStatusCallback checks this same switch when the stored status is
        // DO_NOT_DISTURB, so true here lines up with that status.
        if (checked) {
            RongIMHelper.setConversationNotification(this.activity, Conversation.ConversationType.PRIVATE, this.activity.friendId, true);
        } else {
            RongIMHelper.setConversationNotification(this.activity, Conversation.ConversationType.PRIVATE, this.activity.friendId, false);
        }
    }
}
