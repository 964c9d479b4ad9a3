/*
 * Final step of quitting a group, run after its local messages are cleared. It closes the progress
 * dialog, removes the group conversation and returns RESULT_OK to the caller. It then shows a
 * short "quit succeeded" toast and finishes GroupDetailActivity. An error only closes the dialog,
 * leaving the activity open.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.widget.Toast;

import com.valtarix.moa.im.RongIM;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class GroupQuitResultCallback extends RongIMClient.ResultCallback {
    final GroupConversationCallback conversationCallback;

    GroupQuitResultCallback(GroupConversationCallback groupConversationCallback) {
        this.conversationCallback = groupConversationCallback;
    }

    @Override
    public void onSuccess(Object o) {
        Boolean isSuccess = (Boolean) o;
        onQuitSuccess(isSuccess);
    }

    public void onQuitSuccess(Boolean result) {
        this.conversationCallback.quitCallback.clickListener.activity.dismissProgressDialog();
        // Passing a null callback means the removal outcome is not awaited before the activity
        // finishes.
        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, this.conversationCallback.quitCallback.clickListener.activity.groupId, null);
        // -1 is Activity.RESULT_OK. It is set before finish so that the caller receives it.
        this.conversationCallback.quitCallback.clickListener.activity.setResult(-1, new Intent());
        Toast.makeText(this.conversationCallback.quitCallback.clickListener.activity, "退出成功", Toast.LENGTH_SHORT).show();
        this.conversationCallback.quitCallback.clickListener.activity.finish();
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        this.conversationCallback.quitCallback.clickListener.activity.dismissProgressDialog();
    }
}
