package com.valtarix.moa;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.personal.data.VersionCheckData;
import com.valtarix.moa.personal.versionupdate.UpdateManager;
import com.valtarix.moa.personal.versionupdate.VersionChecker;

/**
 * Shows the update dialog once the version check finds a new version. Without the storage
 * permission the dialog waits for the permission result (MainActivity.onRequestPermissionsResult).
 */
class VersionUpdateCheckListener implements VersionChecker.VersionCheckCallback {
    final MainActivity activity;

    VersionUpdateCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        VersionCheckData data = activity.versionChecker.getVersionData();
        if (data != null && data.getCode() == 0 && UpdateManager.getInstance().shouldShowDialog()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            UpdateManager.getInstance().showUpdateDialog(activity, false);
        }
    }

    /**
     * A failed check changes nothing; the next onStart checks again.
     */
    @Override
    public void onFailure(int subErrorCode, int errorCode) {
        QLog.d(MainActivity.TAG, "version check failed: " + errorCode + "/" + subErrorCode);
    }
}
