package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

/**
 * Return link on the password-changed page: it opens account settings as a new activity.
 */
class GoToAccountSettingsListener implements View.OnClickListener {

    final UpdateLoginPwdSuccess activity;

    GoToAccountSettingsListener(UpdateLoginPwdSuccess activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingAccountActivity.class));
    }
}
