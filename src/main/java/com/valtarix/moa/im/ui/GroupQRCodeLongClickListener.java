/*
 * On a long press of the QR code, asks in a prompt dialog whether to save the code as an image.
 * The positive button runs GroupQRCodeSaveConfirmListener, and the negative button has no action.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.widget.CustomPromptDialog;

class GroupQRCodeLongClickListener implements View.OnLongClickListener {

     final GroupQRCodeActivity activity;

     GroupQRCodeLongClickListener(GroupQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public boolean onLongClick(View v) {
          CustomPromptDialog.createDialog(activity).setContentText(activity.getResources().getString(R.string.qr_code_save_code_as_image)).setPositiveButton("确定", new GroupQRCodeSaveConfirmListener(this)).setNegativeButton("取消", null).show();
          // Returning false leaves the long press unconsumed, so the view's other handlers can
          // still react.
          return false;
     }
}
