/*
 * Reacts to the collection switch on the group detail screen by adding the group to, or removing
 * it from, the collected groups through CollectedRequestManager. Each direction shows a progress
 * dialog and cancels its own earlier pending request. It then stores the new request id on the
 * activity, so a later toggle can cancel it.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.widget.SwitchButton;

class GroupDetailToggleListener implements SwitchButton.OnCheckedChangeListener {

     final GroupDetailActivity activity;

     GroupDetailToggleListener(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onCheckedChanged(boolean checked) {
          if (checked) {
               activity.showProgressDialog(0);
               // Turning on tracks cleanRequestId and turning off tracks informRequestId, so an
               // add and a remove can be pending at the same time.
               if (activity.cleanRequestId != null) {
                    CollectedRequestManager.getInstance().cancel(activity.cleanRequestId.intValue());
                    activity.cleanRequestId = null;
               }
               activity.cleanRequestId = CollectedRequestManager.getInstance().addCollectedGroup(activity.groupId, new GroupToggleOnCallback(this));
               return;
          }
          activity.showProgressDialog(0);
          if (activity.informRequestId != null) {
               CollectedRequestManager.getInstance().cancel(activity.informRequestId.intValue());
               activity.informRequestId = null;
          }
          activity.informRequestId = CollectedRequestManager.getInstance().delCollectedGroup(activity.groupId, new GroupToggleOffCallback(this));
     }
}
