/*
 * Keeps the fragment so the click can reach its activity for the package name and start the
 * settings screen from the fragment.
 */
package com.valtarix.moa.personal;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * "Go to settings" of the camera permission dialog: opens this app's page in system settings,
 * where the camera can be allowed. The dialog dismisses itself.
 */
class CameraSettingClickListener implements CustomPromptDialog.ButtonCallback {
    final PersonalFragment fragment;

    CameraSettingClickListener(PersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        // A fragment that is no longer attached has no activity, and the click then does nothing.
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.startActivity(intent);
    }
}
