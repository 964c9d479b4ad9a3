/*
 * Applies the collected state reported by a collected-group check to the detail screen's
 * collection switch. A failure only reports the error and leaves the switch as it is.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class GroupToggleResultCallback implements CollectedRequestManager.CheckCollectedGroupListener {

     final GroupDetailActivity activity;

     GroupToggleResultCallback(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess(boolean isCollected, boolean result, long requestId) {
          // A null switch is skipped.
          if (activity.collectionSwitch != null) {
               activity.collectionSwitch.setCheckedState(isCollected);
          }
     }

     @Override
     public void onFailed(int failure, int errorCode, int statusCode, String errorDesc) {
          activity.showRequestFail(failure, errorCode, statusCode, errorDesc, false);
     }
}
