/*
 * Opens the friend's profile screen, PersonInfoActivity, from the friend detail screen. friendId
 * is read from the activity at click time.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.ui.PersonInfoActivity;

class PersonInfoClickListener implements View.OnClickListener {
    final FriendDetailActivity activity;

    PersonInfoClickListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(this.activity, PersonInfoActivity.class);
        // The clicked view is not used; only the activity's friendId reaches the new screen.
        intent.putExtra("param_intent_person_id", this.activity.friendId);
        this.activity.startActivity(intent);
    }
}
