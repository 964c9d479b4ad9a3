/*
 * Fills the join screen with the group found by an invite code. After the dialog closes and the
 * views are set up, it keeps the group id and name for later and shows the name and member images.
 * A failure only reports the error.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.im.group.GroupRequestManager;

class JoinGroupInfoCallback implements GroupRequestManager.GroupInfoByCodeCallback {

     final JoinGroupByQRCodeActivity activity;

     JoinGroupInfoCallback(JoinGroupByQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess(MGroupInfo t) {
          activity.dismissProgressDialog();
          // initViews runs before any field is touched, even when the result is null.
          activity.initViews();
          if (t != null) {
               // inviteText and inviteTitle are read later by JoinGroupResultCallback to open the
               // group conversation.
               activity.inviteText = t.mGroupId;
               if (activity.groupNameView != null) {
                    activity.inviteTitle = t.mGroupName;
               }
               activity.groupNameView.setText(t.mGroupName);
               if (activity.qrImageView != null) {
                    // The image callback is set before the urls so that loading uses it.
                    activity.qrImageView.setImageCallback(activity.imageCallback);
                    activity.qrImageView.setImageUrls(t.mImgUrls);
               }
          }
     }

     @Override
     public void onError(int failure, int errorCode, int statusCode, String errorDesc) {
          activity.dismissProgressDialog();
          activity.showRequestFail(failure, errorCode, statusCode, errorDesc);
     }
}
