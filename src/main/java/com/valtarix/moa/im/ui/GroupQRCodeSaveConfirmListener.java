/*
 * Runs when the save prompt is confirmed. It asks the QR code activity to save its QR code layout
 * as an image, reaching the activity through the long-click listener that built the dialog.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.widget.CustomPromptDialog;

class GroupQRCodeSaveConfirmListener implements CustomPromptDialog.ButtonCallback {

     final GroupQRCodeLongClickListener listener;

     GroupQRCodeSaveConfirmListener(GroupQRCodeLongClickListener listener) {
          this.listener = listener;
     }

     @Override
     public void onClick() {
          listener.activity.saveQrCodeImage(listener.activity.qrCodeLayout);
     }
}
