/*
 * Middle step of quitting a group. Once the group conversation is fetched after the server quit,
 * it clears that group's local messages and passes the outcome to GroupQuitResultCallback. A fetch
 * error only closes the progress dialog.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.RongIM;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class GroupConversationCallback extends RongIMClient.ResultCallback {
    final GroupQuitRequestCallback quitCallback;

    GroupConversationCallback(GroupQuitRequestCallback groupQuitRequestCallback) {
        this.quitCallback = groupQuitRequestCallback;
    }

    @Override
    public void onSuccess(Object o) {
        Conversation conversation = (Conversation) o;
        removeGroupConversation(conversation);
    }

    public void removeGroupConversation(Conversation conversation) {
        // The fetched conversation is not used here; the group id is read from GroupDetailActivity
        // through the callback chain.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, this.quitCallback.clickListener.activity.groupId, new GroupQuitResultCallback(this));
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        this.quitCallback.clickListener.activity.dismissProgressDialog();
    }
}
