/*
 * Opens the group QR code screen from the group detail screen, passing the group id under the
 * TargetId extra key.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

class GroupQRCodeOpenListener implements View.OnClickListener {

     final GroupDetailActivity activity;

     GroupQRCodeOpenListener(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activity, GroupQRCodeActivity.class);
          intent.putExtra("TargetId", activity.groupId);
          activity.startActivity(intent);
     }
}
