package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.widget.CustomPromptDialog;

class ConversationPermissionRequester implements RongIM.PermissionRequestListener {

     final ConversationActivity activity;

     ConversationPermissionRequester(ConversationActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onPermissionResult(String[] result, int requestCode) {
          // Permissions that need a rationale are requested one by one; the first other one ends the loop
          for (String item : result) {
               if (activity.shouldShowRequestPermissionRationale(item)) {
                    activity.requestPermissions(new String[]{item}, requestCode);
                    continue;
               } else if (activity.checkSelfPermission(item) != 0) {
                    CustomPromptDialog.createDialog(activity).setContentText("你需要在设置里打开以下权限:" + item).setPositiveButton("确认", new PermissionRationaleListener(this, item, requestCode)).setNegativeButton("取消", null).show();
                    return;
               } else {
                    // An already granted permission also ends the loop, so later entries are not
                    // requested.
                    return;
               }
          }
     }
}
