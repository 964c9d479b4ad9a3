/*
 * Handles the update-now button. On Android 6.0 (API 23) and later it first makes sure the storage
 * write permission is granted, then installs a package already on disk or starts its download, and
 * closes the prompt. Without the permission it returns early and leaves the prompt open until
 * CUpdateInfoActivity.onRequestPermissionsResult runs the same steps.
 */
package com.valtarix.moa.personal.versionupdate;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.moa.widget.CustomPromptDialog;

class UpdateNowClickListener implements View.OnClickListener {
    final CUpdateInfoActivity activity;

    UpdateNowClickListener(CUpdateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= 23) {    // 6.0以上及之后版本才需要

            int permissionCheck = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due it asks the system at once. Otherwise it shows an
                // explanation dialog whose confirm button makes the same request.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    CustomPromptDialog.createDialog(activity).setContentText("请先开启文件读写权限。")
                            .setPositiveButton("确认", new PermissionRationaleListener(this)).show();
                }
                return;
            }

        }

        // 如果apk已经下载完成过，则直接升级安装，不必在下载了。
        if (UpdateManager.getInstance().isApkDownloaded()) {
            UpdateManager.getInstance().installApk();
        } else {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                UpdateManager.getInstance().downloadApk();
                OBToast.shortTimeShow("安装包下载中...");
            } else {
                OBToast.shortTimeShow("失败：未找到SD卡");
            }
            // From the settings page the download installs by itself when finished; otherwise any
            // pending install is cleared.
            if (activity.fromSettingPage) {
                UpdateManager.getInstance().setPendingInstall(true);
            } else {
                UpdateManager.getInstance().setPendingInstall(false);
            }
        }

        activity.finish();
    }
}
