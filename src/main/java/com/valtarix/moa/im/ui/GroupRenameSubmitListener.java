/*
 * Submits a new group name from the rename screen. A missing field or empty name is ignored;
 * otherwise a progress dialog is shown and an update request is sent, with GroupRenameCallback
 * handling the reply.
 */
package com.valtarix.moa.im.ui;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.im.group.GroupRequestManager;

class GroupRenameSubmitListener implements View.OnClickListener {

     final GroupRenameActivity activity;

     GroupRenameSubmitListener(GroupRenameActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          if (activity.nameEditText != null && !TextUtils.isEmpty(activity.nameEditText.getText().toString())) {
               activity.showProgressDialog(0);
               // Any earlier pending rename is cancelled and its id replaced, so only the newest
               // request is tracked.
               if (activity.requestId != null) {
                    GroupRequestManager.getInstance().cancelRequest(activity.requestId.intValue());
                    activity.requestId = null;
               }
               activity.requestId = GroupRequestManager.getInstance().updateGroupInfo(activity.groupId, activity.nameEditText.getText().toString(), new GroupRenameCallback(this));
          }
     }
}
