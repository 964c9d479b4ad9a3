/*
 * Opens InfromActivity to report the friend shown on the detail screen.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

class InformClickListener implements View.OnClickListener {
    final FriendDetailActivity activity;

    InformClickListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, InfromActivity.class);
        intent.putExtra("param_intent_inform_id", this.activity.friendId);
        // The friend's id and a fixed type value are passed as extras, which InfromActivity reads
        // under these keys.
        intent.putExtra("param_intent_inform_type", 2);
        this.activity.startActivity(intent);
    }
}
