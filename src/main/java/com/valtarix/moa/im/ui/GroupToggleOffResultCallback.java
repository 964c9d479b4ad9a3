/*
 * Corrects the collection switch after a removal from the collected groups failed. A successful
 * check sets the switch to the group's actual collected state.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class GroupToggleOffResultCallback implements CollectedRequestManager.CheckCollectedGroupListener {

     final GroupToggleOffCallback parentCallback;

     GroupToggleOffResultCallback(GroupToggleOffCallback callback) {
          this.parentCallback = callback;
     }

     @Override
     public void onSuccess(boolean isCollected, boolean result, long requestId) {
          // A null switch is skipped in both outcomes.
          if (parentCallback.toggleListener.activity.collectionSwitch != null) {
               parentCallback.toggleListener.activity.collectionSwitch.setCheckedState(isCollected);
          }
     }

     @Override
     public void onFailed(int failure, int errorCode, int statusCode, String errorDesc) {
          // If the check also fails, the switch is turned back on because the removal did not
          // succeed; the extra false is passed through to showRequestFail.
          parentCallback.toggleListener.activity.showRequestFail(failure, errorCode, statusCode, errorDesc, false);
          if (parentCallback.toggleListener.activity.collectionSwitch != null) {
               parentCallback.toggleListener.activity.collectionSwitch.setCheckedState(true);
          }
     }
}
