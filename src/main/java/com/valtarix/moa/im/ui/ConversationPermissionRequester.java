/*
 * Handles permission results for the conversation screen. Permissions that can still show a
 * rationale are requested again as one batch with the same request code. A denied permission with
 * no rationale opens a prompt instead, and that prompt's positive button re-requests it through
 * PermissionRationaleListener.
 */
package com.valtarix.moa.im.ui;

import java.util.ArrayList;
import java.util.List;

import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.widget.CustomPromptDialog;

class ConversationPermissionRequester implements RongIM.PermissionRequestListener {

     final ConversationActivity activity;

     ConversationPermissionRequester(ConversationActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onPermissionResult(String[] result, int requestCode) {
          // Permissions that need a rationale are collected and requested together; the first other one ends the loop
          List<String> rationale = new ArrayList<>();
          for (String item : result) {
               if (activity.shouldShowRequestPermissionRationale(item)) {
                    rationale.add(item);
                    continue;
               } else if (activity.checkSelfPermission(item) != 0) {
                    CustomPromptDialog.createDialog(activity).setContentText("你需要在设置里打开以下权限:" + item).setPositiveButton("确认", new PermissionRationaleListener(this, item, requestCode)).setNegativeButton("取消", null).show();
                    break;
               } else {
                    break;
               }
          }
          // Nothing is requested when no permission needed a rationale.
          if (!rationale.isEmpty()) {
               activity.requestPermissions(rationale.toArray(new String[0]), requestCode);
          }
     }
}
