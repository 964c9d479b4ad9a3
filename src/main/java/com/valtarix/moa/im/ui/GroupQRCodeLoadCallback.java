/*
 * Receives the group QR code request result for the QR code screen. On success it draws the code
 * into the image view and shows the returned message as the validity text; on failure it reports
 * the error. Either way the progress dialog is dismissed first.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.im.data.QrCodeInfo;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.utils.QrCodeUtils;

class GroupQRCodeLoadCallback implements GroupRequestManager.QrCodeCallback {

     final GroupQRCodeActivity activity;

     GroupQRCodeLoadCallback(GroupQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onSuccess(QrCodeInfo t) {
          activity.dismissProgressDialog();
          // A null result only closes the dialog, leaving the previous image and text in place.
          if (t != null) {
               QrCodeUtils.createQrCode(t.code, activity.qrCodeImage);
               activity.validTimeText.setText(t.msg);
          }
     }

     @Override
     public void onError(int failure, int errorCode, int statusCode, String errorDesc) {
          activity.dismissProgressDialog();
          activity.showRequestFail(failure, errorCode, statusCode, errorDesc);
     }
}
