/*
 * Positive-button callback of the clear-history prompt: it deletes the private conversation with
 * the friend shown by FriendDetailActivity.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.CustomPromptDialog;

import io.rong.imlib.model.Conversation;

class ClearHistoryConfirmListener implements CustomPromptDialog.ButtonCallback {
    final ClearHistoryClickListener clickListener;

    ClearHistoryConfirmListener(ClearHistoryClickListener clearHistoryClickListener) {
        this.clickListener = clearHistoryClickListener;
    }

    @Override
    public void onClick() {
        // The activity and friendId are reached through the click listener that built the dialog,
        // so friendId is read when the button is pressed.
        RongIMHelper.deleteConversation(this.clickListener.activity, Conversation.ConversationType.PRIVATE, this.clickListener.activity.friendId);
    }
}
