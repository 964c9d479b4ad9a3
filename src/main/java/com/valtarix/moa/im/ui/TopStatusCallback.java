/*
 * Mirrors whether the group conversation is pinned to the top onto the detail screen's top switch,
 * using the conversation returned by the IM client.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class TopStatusCallback extends RongIMClient.ResultCallback {

     final GroupDetailActivity activity;

     TopStatusCallback(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess(Object t) {
          applyTopStatus((Conversation) t);
     }

     public void applyTopStatus(Conversation conversation) {
          // A null conversation leaves the switch unchanged.
          if (conversation == null) {
               return;
          }
          if (conversation.isTop()) {
               activity.topSwitch.setCheckedState(true);
          } else {
               activity.topSwitch.setCheckedState(false);
          }
     }

     @Override
     public void onError(RongIMClient.ErrorCode e) {
     }
}
