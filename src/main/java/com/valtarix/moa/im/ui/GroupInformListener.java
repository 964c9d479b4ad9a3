/*
 * Opens the report screen for the current group from the group detail screen, passing the group's
 * id and report type 1.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

class GroupInformListener implements View.OnClickListener {

     final GroupDetailActivity activity;

     GroupInformListener(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activity, InfromActivity.class);
          // The id comes from groupInfo, so group info must be loaded before this click.
          intent.putExtra("param_intent_inform_id", activity.groupInfo.mGroupId);
          intent.putExtra("param_intent_inform_type", 1);
          activity.startActivity(intent);
     }
}
