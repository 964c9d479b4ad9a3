/*
 * Starts QR scanning from the profile page, first asking for the camera permission where the
 * platform grants it at run time.
 */
package com.valtarix.moa.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.valtarix.moa.MainActivity;

class QrScanClickListener implements View.OnClickListener {
    final PersonalFragment fragment;
    QrScanClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onClick(View v) {
        // From API 23 onward the camera permission is granted at run time. Without it, a request
        // with code 0 is made and PersonalFragment.onRequestPermissionsResult finishes the flow.
        // If the permission is already held, or below API 23 where it is granted at install,
        // CaptureActivity starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
                // Launched through the activity with MainActivity.REQUEST_CODE_QR, so the activity
                // receives the scan result.
                fragment.getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_QR);
            }
        } else {
            Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
            fragment.getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_QR);
        }
    }
}
