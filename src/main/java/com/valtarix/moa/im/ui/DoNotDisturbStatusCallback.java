/*
 * Reads a conversation's notification status from the IM client and mirrors it onto the group
 * detail screen's notify switch. Do-not-disturb turns the switch on, and any other status turns it
 * off.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class DoNotDisturbStatusCallback extends RongIMClient.ResultCallback {

     final GroupDetailActivity activity;

     DoNotDisturbStatusCallback(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess(Object t) {
          applyNotificationStatus((Conversation.ConversationNotificationStatus) t);
     }

     /**
      * Any status other than DO_NOT_DISTURB, including null, unchecks the switch.
      */
     public void applyNotificationStatus(Conversation.ConversationNotificationStatus status) {
          if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
               activity.notifySwitch.setCheckedState(true);
          } else {
               activity.notifySwitch.setCheckedState(false);
          }
     }

     @Override
     public void onError(RongIMClient.ErrorCode e) {
     }
}
