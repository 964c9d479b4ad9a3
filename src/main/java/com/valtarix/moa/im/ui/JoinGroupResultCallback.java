/*
 * Completes a join by invite code. On success it opens the group conversation using the id and
 * title saved from the group info lookup, then closes the join screen. On failure it shows the
 * error and stays on the screen.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.model.Conversation;

import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.utils.RongIMHelper;

class JoinGroupResultCallback implements GroupRequestManager.JoinGroupByCodeCallback {

     final JoinGroupByQRCodeActivity activity;

     JoinGroupResultCallback(JoinGroupByQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess() {
          activity.dismissProgressDialog();
          // inviteText holds the group id here, so the info lookup must have succeeded before
          // joining.
          RongIMHelper.openConversation(activity, Conversation.ConversationType.GROUP, activity.inviteText, activity.inviteTitle);
          activity.finish();
     }

     @Override
     public void onError(int failure, int errorCode, int statusCode, String errorDesc) {
          activity.dismissProgressDialog();
          activity.showRequestFail(failure, errorCode, statusCode, errorDesc);
     }
}
