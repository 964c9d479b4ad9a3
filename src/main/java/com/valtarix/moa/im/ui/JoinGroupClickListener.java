/*
 * Starts joining the group when tapped on the QR code join screen, by calling the activity's
 * joinGroupWithAccount.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

class JoinGroupClickListener implements View.OnClickListener {

     final JoinGroupByQRCodeActivity activity;

     JoinGroupClickListener(JoinGroupByQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          this.activity.joinGroupWithAccount();
     }
}
