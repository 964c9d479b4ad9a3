/*
 * Re-requests one permission when the prompt from ConversationPermissionRequester is confirmed,
 * reusing the original request code.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.widget.CustomPromptDialog;

class PermissionRationaleListener implements CustomPromptDialog.ButtonCallback {

     final ConversationPermissionRequester parentListener;
     final String permission;
     final int requestCode;

     PermissionRationaleListener(ConversationPermissionRequester listener, String permission, int requestCode) {
          this.parentListener = listener;
          this.permission = permission;
          this.requestCode = requestCode;
     }

     @Override
     public void onClick() {
          this.parentListener.activity.requestPermissions(new String[]{this.permission}, this.requestCode);
     }
}
