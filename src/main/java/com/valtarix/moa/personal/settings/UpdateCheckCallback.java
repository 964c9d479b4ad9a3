/*
 * Receives the outcome of the about screen's version check. Both paths first make the version row
 * clickable again, undoing CheckUpdateClickListener. The result is then reported through toasts or
 * the update dialog.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;
import android.widget.Toast;

import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.data.VersionCheckData;
import com.valtarix.moa.personal.versionupdate.UpdateManager;
import com.valtarix.moa.personal.versionupdate.VersionChecker;

class UpdateCheckCallback implements VersionChecker.VersionCheckCallback {
    final AboutUsActivity activity;
    UpdateCheckCallback (AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.appVersionLayout.setClickable(true);
        VersionCheckData data = activity.updateChecker.getVersionData();
        // A null result from getVersionData shows nothing beyond re-enabling the row. Code 1 gives
        // the up-to-date toast. Code 0 shows the new-version icon and the update dialog. Any other
        // code gives the try-later toast.
        if (data != null) {
            int code = data.getCode();
            if (code == 1) {
                Toast.makeText(AppConfig.appContext, "您的客户端已经是最新版本", Toast.LENGTH_SHORT).show();
            } else if (code == 0) {
                activity.newVersionIcon.setVisibility(View.VISIBLE);
                UpdateManager.getInstance().showUpdateDialog(activity, true);
            } else {
                Toast.makeText(AppConfig.appContext, "检查更新失败，请稍后尝试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(int i, int i1) {
        activity.appVersionLayout.setClickable(true);
        int networkStatus = i1;
        // A non-zero second argument gets the network-error toast; zero gets the generic failure
        // toast.
        if (networkStatus != 0) {
            Toast.makeText(AppConfig.appContext, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppConfig.appContext, "检查更新失败，请稍后尝试！", Toast.LENGTH_SHORT).show();
        }
    }
}
