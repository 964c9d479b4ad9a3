/*
 * Finishes the rename flow once the group update succeeds. It closes the progress dialog,
 * refreshes the group info and returns the new name to the caller before closing the rename
 * screen.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;

import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

class GroupRenameCallback implements GroupRequestManager.UpdateGroupInfoCallback {

     final GroupRenameSubmitListener listener;

     GroupRenameCallback(GroupRenameSubmitListener listener) {
          this.listener = listener;
     }

     @Override
     public void onSuccess(boolean t, long requestId) {
          listener.activity.dismissProgressDialog();
          UserInfoManager.getInstance().getGroupInfo(listener.activity.groupId, true);
          Intent intent = new Intent();
          // The name is read back from the edit field, not from the server reply.
          intent.putExtra("bundle_group_name", listener.activity.nameEditText.getText().toString());
          // -1 is Activity.RESULT_OK, which lets the caller accept the bundle_group_name extra.
          listener.activity.setResult(-1, intent);
          listener.activity.finish();
     }
}
