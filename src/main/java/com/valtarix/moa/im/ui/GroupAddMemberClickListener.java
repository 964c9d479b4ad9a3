/*
 * Opens the contact picker from the group member grid so people can be added to this group. The
 * group's current member ids are passed along as already selected.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.ui.SelectContactActivity;

import java.util.ArrayList;

class GroupAddMemberClickListener implements View.OnClickListener {

     final GroupDetailActivity.MemberGridAdapter activityRef;

     GroupAddMemberClickListener(GroupDetailActivity.MemberGridAdapter adapter) {
          this.activityRef = adapter;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activityRef.activity, SelectContactActivity.class);
          ArrayList<String> exclude = new ArrayList();
          // A null member list still sends the extra, as an empty list.
          if (activityRef.activity.memberIds != null) {
               for (int i = 0; i < activityRef.activity.memberIds.size(); i++) {
                    exclude.add(activityRef.activity.memberIds.get(i));
               }
          }
          intent.putStringArrayListExtra("param_intent_has_selected_ids", exclude);
          // The picker reads the result type, group id and display type; these numbers must match
          // what SelectContactActivity expects for the add-member flow.
          intent.putExtra("param_intent_result_type", 1);
          intent.putExtra("param_intent_from_groupid", activityRef.activity.groupId);
          intent.putExtra("param_intent_select_contact_display_type", 4);
          activityRef.activity.startActivity(intent);
     }
}
