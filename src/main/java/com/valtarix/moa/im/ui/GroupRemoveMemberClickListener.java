/*
 * Opens the contact picker in remove mode from the group member grid, so members can be picked for
 * removal. The intent carries result type 3, the group id, the remove page title and button text,
 * and a number style value.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SelectContactActivity;

import java.util.ArrayList;

class GroupRemoveMemberClickListener implements View.OnClickListener {

     final GroupDetailActivity.MemberGridAdapter activityRef;

     GroupRemoveMemberClickListener(GroupDetailActivity.MemberGridAdapter adapter) {
          this.activityRef = adapter;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activityRef.activity, SelectContactActivity.class);
          intent.putExtra("param_intent_result_type", 3);
          intent.putExtra("param_intent_from_groupid", activityRef.activity.groupId);
          ArrayList<String> remove = new ArrayList();
          // The current user's id is sent as the exclude list, keeping the current user out of the
          // choices.
          remove.add(AccountInfoManager.INSTANCE.getUserID());
          intent.putStringArrayListExtra("param_intent_exclude_person_ids", remove);
          intent.putExtra("param_intent_page_title", activityRef.activity.getResources().getString(R.string.remove_member));
          intent.putExtra("param_intent_ok_text", activityRef.activity.getResources().getString(R.string.remove));
          // The picker reads these extras; the numeric values must match what
          // SelectContactActivity expects for this flow.
          intent.putExtra("param_intent_num_style", 1);
          activityRef.activity.startActivity(intent);
     }
}
