/*
 * Handles the reply to removing the group from the collected groups. Success just closes the
 * progress dialog. Failure also reports the error and asks the server whether the group is still
 * collected, so GroupToggleOffResultCallback can set the switch to the real state.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class GroupToggleOffCallback implements CollectedRequestManager.DelCollectedGroupListener {

     final GroupDetailToggleListener toggleListener;

     GroupToggleOffCallback(GroupDetailToggleListener listener) {
          this.toggleListener = listener;
     }

     @Override
     public void onSuccess(boolean result, long requestId) {
          toggleListener.activity.dismissProgressDialog();
     }

     @Override
     public void onFailed(int failure, int errorCode, int statusCode, String errorDesc) {
          toggleListener.activity.dismissProgressDialog();
          toggleListener.activity.showRequestFail(failure, errorCode, statusCode, errorDesc);
          // A pending check is cancelled before the new one is stored in memberRequestId, so at
          // most one check is tracked at a time.
          if (toggleListener.activity.memberRequestId != null) {
               CollectedRequestManager.getInstance().cancel(toggleListener.activity.memberRequestId.intValue());
               toggleListener.activity.memberRequestId = null;
          }
          toggleListener.activity.memberRequestId = CollectedRequestManager.getInstance().checkCollectedGroup(toggleListener.activity.groupInfo.mGroupId, new GroupToggleOffResultCallback(this));
     }
}
