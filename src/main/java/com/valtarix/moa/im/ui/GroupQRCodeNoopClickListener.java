/*
 * A click listener for the group QR code screen that does nothing when clicked.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

class GroupQRCodeNoopClickListener implements View.OnClickListener {

     final GroupQRCodeActivity activity;

     GroupQRCodeNoopClickListener(GroupQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
     }
}
