/*
 * Click handler that opens PictureSelectorActivity from the profile screen, passing param_type 2.
 * It uses startActivity, so no result comes back through the profile screen's onActivityResult.
 */
package com.valtarix.moa.personal.persiondetail;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.photoview.PictureSelectorActivity;

class AvatarClickListener implements View.OnClickListener {

    final PersionDetailActivitiy activity;

    AvatarClickListener(PersionDetailActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getBaseContext(), PictureSelectorActivity.class);
        intent.putExtra("param_type", 2);
        activity.startActivity(intent);
    }

}
