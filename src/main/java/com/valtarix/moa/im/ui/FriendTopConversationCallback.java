/*
 * Sets the friend detail top switch from the isTop flag of the private conversation that
 * RongIMClient fetched.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class FriendTopConversationCallback extends RongIMClient.ResultCallback {
    final FriendDetailActivity activity;

    FriendTopConversationCallback(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onSuccess(Object o) {
        Conversation conversation = (Conversation) o;
        handleTopStatus(conversation);
    }

    public void handleTopStatus(Conversation conversation) {
        // A null conversation leaves the switch untouched.
        if (conversation != null) {
            if (conversation.isTop()) {
                this.activity.topSwitch.setChecked(true);
            } else {
                this.activity.topSwitch.setChecked(false);
            }
        }
    }

    /**
     * Errors are ignored, and the switch keeps its current state.
     */
    @Override
    public void onError(RongIMClient.ErrorCode e) {
    }
}
