package com.valtarix.moa;

import android.content.Intent;
import android.view.View;

/**
 * "Exit": closes every screen of the app, this prompt included.
 */
class ExitClickListener implements View.OnClickListener {
    final MOAReloginActivity activity;

    ExitClickListener(MOAReloginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendBroadcast(new Intent(BaseActivity.GLOBAL_BROADCAST_EXIT_ACTION),
                BaseActivity.GLOBAL_BROADCAST_PERMISSION);
        activity.finish();
    }
}
