/*
 * Opens the sorted member list for the group on the detail screen. It passes the group id, the
 * member ids, the group name as the page title and the owner's id.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.ui.SortedUserListActivity;

import java.util.ArrayList;

class GroupMemberListOpener implements View.OnClickListener {

     final GroupDetailActivity activity;

     GroupMemberListOpener(GroupDetailActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activity, SortedUserListActivity.class);
          intent.putExtra("param_intent_from_groupid", activity.groupId);
          // memberIds is cast to ArrayList, so the activity must hold an ArrayList there;
          // groupInfo must also be loaded.
          intent.putExtra("param_intent_person_list", (ArrayList<String>) activity.memberIds);
          intent.putExtra("param_intent_page_title", activity.groupInfo.mGroupName);
          intent.putExtra("param_intent_group_owner_id", activity.groupInfo.mOwnerUserId);
          activity.startActivity(intent);
     }
}
