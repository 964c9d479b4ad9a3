/*
 * Clears the group name field on the rename screen when tapped; does nothing if the field is null.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

class GroupRenameClearListener implements View.OnClickListener {

     final GroupRenameActivity activity;

     GroupRenameClearListener(GroupRenameActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          if (activity.nameEditText != null) {
               activity.nameEditText.setText("");
          }
     }
}
