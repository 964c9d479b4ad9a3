/*
 * Opens the profile page of one member tapped in the group member grid. The listener is built with
 * that member's MUserInfo and sends only the member's user id.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.contact.userinfo.MUserInfo;

class GroupMemberProfileClickListener implements View.OnClickListener {

     final GroupDetailActivity.MemberGridAdapter activityRef;
     /**
      * Fixed at construction; the click reads only its mUserId.
      */
     final MUserInfo userInfo;

     GroupMemberProfileClickListener(GroupDetailActivity.MemberGridAdapter adapter, MUserInfo info) {
          this.activityRef = adapter;
          this.userInfo = info;
     }

     @Override
     public void onClick(View v) {
          Intent intent = new Intent(activityRef.activity, PersonInfoActivity.class);
          intent.putExtra("param_intent_person_id", userInfo.mUserId);
          activityRef.activity.startActivity(intent);
     }
}
