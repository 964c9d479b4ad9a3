/*
 * Holds the process-wide update state: the latest server version data, the local package path, the
 * download state and the flags that decide when to prompt and install. handleVersionData is the
 * entry point after a version check. For a new version it resets stale state, stores the
 * has-new-version flag, computes the package path and listens for connectivity changes while the
 * file is absent. The file downloader reports back through the delegate callbacks, which clear the
 * downloading flag and may install. shouldShowDialog and promptUpdateIfNeeded read preference
 * counters and timestamps written here and by DelayClickListener before showUpdateDialog opens
 * CUpdateInfoActivity.
 */
package com.valtarix.moa.personal.versionupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.valtarix.android.foundation.connection.OBDDXCFileDownloader;
import com.valtarix.android.foundation.connection.OBNetworkMonitor;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.data.VersionCheckData;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * 封装版本升级相关处理的类
 */
public class UpdateManager implements OBDDXCFileDownloader.DDXCDownloaderDelegate {

    private static final String logTag = UpdateManager.class.getSimpleName();

    /**
     * Created eagerly with the class, so every caller shares the same fields.
     */
    private static UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private VersionCheckData versionData;

    /**
     * Holds the .apk path named after the new version. It is null when there is no version data or
     * external storage isn't mounted, and isApkDownloaded, downloadApk and installApk all depend
     * on it.
     */
    private String localApkPath;

    private OBDDXCFileDownloader downloader = null;
    /**
     * Stops downloadApk from starting a second download. It is cleared by cancelDownload and by
     * both the completed and failed callbacks.
     */
    private boolean downloading = false;
    /**
     * Set when the installer is launched. The next shouldShowDialog call that reaches the check
     * clears it and returns false.
     */
    private boolean installStarted = false;
    private boolean dialogShown = false;
    private boolean installIntentSent = false;



    /**
     * While true, shouldShowDialog returns false, even for a forced update.
     */
    public static boolean dialogShowing = false;

    private BroadcastReceiver connectivityReceiver;
    /**
     * When true, the next completed download launches the installer once.
     */
    private boolean pendingInstall = false;

    private UpdateManager() {}

    public void setPendingInstall(boolean pendingInstall) {
        this.pendingInstall = pendingInstall;
    }

    /**
     * A null result clears the state. Code 1 means no update and code 0 means a new version; any
     * other code leaves everything as it was.
     */
    public void handleVersionData(VersionCheckData data) {
        if (data == null) {
            versionData = null;
            localApkPath = null;
            return;
        }

        if (data.getCode() == 1) {
            // auto update is not needed
            saveHasNewVersion(false);
            versionData = null;
            localApkPath = null;
        } else if (data.getCode() == 0) {
            // a new version is available
            versionData = data;
            QLog.d(logTag, "mData.getNewVersion()" + versionData.getNewVersion());

            // versionData must be set before this call, because it compares against and stores the
            // new version. It runs before computeLocalApkPath since it may delete the old download
            // directory.
            resetIfVersionChanged();
            saveHasNewVersion(true);
            computeLocalApkPath();
            // The connectivity receiver is only needed while the file is missing, and
            // onDDXCCompleted unregisters it.
            if (!isApkDownloaded()) {
                registerNetworkReceiver();
            }
        }
    }

    /**
     * 比较最新版本是否变更，如果版本变换，删除原来存在的apk（如果有），并从
     * <p/>
     * 第一次提醒升级。
     */
    private void resetIfVersionChanged() {
        // The version promoted last time. It is empty on first use, so the first version seen
        // never triggers a reset.
        String currentVersion = AppConfig.sharedPreferences.getString(
                "current_version_promoting", "");
        if (currentVersion != null
                && currentVersion.length() > 0
                && !currentVersion.equalsIgnoreCase(versionData.getNewVersion())) {
            // Example: stored "2.0" and new "2.1" cancel the download, delete the download
            // directory, zero the delay count and clear the prompt flags. "2.1" against "2.1" in
            // any letter case changes nothing.
            cancelDownload();

            String path = OBPathUtil.getSDKPath();
            if (path != null) {
                OBFileSysUtil.deleteDirectory(path);
            }

            AppConfig.sharedPreferences.edit()
                    .putInt("delay_version_update_cnt", 0)
                    .commit();

            dialogShown = false;
            installIntentSent = false;
        }

        // Always records the current version so the next call compares against it.
        AppConfig.sharedPreferences.edit()
                .putString("current_version_promoting",
                        versionData.getNewVersion()).commit();

    }

    private void saveHasNewVersion(boolean hasNewVersion) {
        // The key is prefixed with the running app version, so a flag stored by an older build is
        // not read after the app is upgraded.
        AppConfig.sharedPreferences.edit()
                .putBoolean(AppConfig.appVersion + "has_new_version",
                        hasNewVersion).commit();
    }

    private void computeLocalApkPath() {
        if (versionData == null || versionData.getNewVersion() == null) {
            return;
        }

        // For example, version "2.1" gives the file name "2.1.apk".
        String apkLocalName = versionData.getNewVersion() + ".apk";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            localApkPath = OBPathUtil.getFullPath(apkLocalName, OBPathUtil.PATH_TO_APK);
        } else {
            localApkPath = null;
        }
    }

    /**
     * 注册网络状态监听器。
     */
    private void registerNetworkReceiver() {
        if (connectivityReceiver == null) {
            // A single receiver instance is created and reused on later calls.
            connectivityReceiver = new NetworkChangeReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppConfig.appContext.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * 检查是否有更新
     *
     * @return 有更新返回true，否则返回false。
     */
    public boolean hasNewVersion() {
        return AppConfig.sharedPreferences.getBoolean(AppConfig.appVersion
                + "has_new_version", false);
    }

    /**
     * 更新New Version
     */
    public boolean downloadApk() {
        // Returns false when a download is running, data or path is missing, the file already
        // exists or the URL is empty. Otherwise it returns the downloader's result.
        boolean ret = false;

        if (downloading) {
            return ret;
        }

        if (versionData == null || localApkPath == null
                || localApkPath.length() <= 0) {
            return ret;
        }

        if (isApkDownloaded()) {
            // already downloaded
            return ret;
        }


        String url = versionData.getUpdateUrl();


        if (url == null || url.length() == 0) {
            return ret;
        }

        // Any previous downloader is cancelled and dropped before a new one starts.
        if (downloader != null) {
            downloader.cancelDownload();
            downloader = null;
        }

        if (downloader == null) {
            downloader = new OBDDXCFileDownloader();
        }
        ret = downloader.downloadFile(url, localApkPath, this);

        // Stays true until cancelDownload or a downloader callback clears it.
        downloading = true;

        return ret;
    }

    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancelDownload();
            downloader = null;
        }

        downloading = false;
    }

    /**
     * 确定新版本是否已经下载完毕。
     *
     * @return 下载完毕，返回true，否则返回false。
     */
    public boolean isApkDownloaded() {
        // The only test is whether a file exists at localApkPath. A null path counts as not
        // downloaded.
        return (localApkPath != null && new File(localApkPath).exists());
    }

    /**
     * 用户在规定时间内已明确表示：“稍候更新”，计数次数不大于2次。再次弹出升级窗口需要等待24小时（1天），72小时（3天）。
     *
     * @return true：升级窗口需要弹出。
     */
    public boolean shouldShowDialog() {
        // The check only proceeds when the network type differs from 4 or the package is already
        // on disk; otherwise it returns false.
        if (OBNetworkMonitor.getNetworkType() != 4
                || isApkDownloaded()) {
            // The first call after an install launch only clears the flag and returns false.
            if (installStarted) {
                installStarted = false;
            } else {
                if (!dialogShowing) {
                    // A forced update returns true regardless of the delay count or time.
                    if (versionData != null
                            && versionData.getmustUpdate() == 1) {
                        return true;
                    }

                    long now = new Date().getTime();
                    long lastShownTime = AppConfig.sharedPreferences.getLong(
                            "lasttime_show_update_dialog", 0);
                    int cnt = AppConfig.sharedPreferences.getInt(
                            "delay_version_update_cnt", 0);
                    // Example: a count of 1 with the last prompt 30h ago shows again (30h > 24h),
                    // but 10h ago does not. A count of 2 needs over 72h. The default timestamp of
                    // 0 makes any elapsed time large enough.
                    switch (cnt) {
                        case 0:
                            return true;
                        case 1: {
                            if (now - lastShownTime > 24 * 3600 * 1000) { // 24h
                                return true;
                            }
                        }
                        break;
                        case 2: {
                            if (now - lastShownTime > 72 * 3600 * 1000) { // 72h
                                return true;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 在版本升级周期内是否需要弹出升级提示窗口
     *
     * @return true 需要
     */
    public boolean promptUpdateIfNeeded(Context context) {
        // Returns false when no package is on disk.
        boolean ret = true;

        if (!isApkDownloaded()) {
            ret = false;
            return ret;
        }

        int cnt = AppConfig.sharedPreferences.getInt(
                "delay_version_update_cnt", 0);

        if (cnt > 0) {
            return ret;
        }

        if (hasNewVersion() && isApkDownloaded()) {
            // 如果上次没有prompt更新
            //如果版本是强制更新，则下载完成后，立刻弹出版本更新窗口
            if ((versionData != null && versionData.getmustUpdate() == 1)
                    || !dialogShown) {
                showUpdateDialog(context, false);
            } else if ((versionData != null && versionData.getmustUpdate() == 1)
                    || !installIntentSent) {
                installApk();
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * 自动安装下载的apk，用户主动点击安装按钮，
     */
    public boolean installApk() {
        // Returns false with no path, on a signature mismatch or when launching the installer
        // throws; otherwise returns true.
        boolean ret = localApkPath != null;

        if (ret) {
            try {
                // A file that fails the check is deleted, so isApkDownloaded becomes false and a
                // later downloadApk can fetch it again.
                if (!matchesInstalledSignature(localApkPath)) {
                    new File(localApkPath).delete();
                    return false;
                }

                // Set before launching so the catch below can undo it if startActivity fails.
                installStarted = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The application context is not an activity, so the installer needs a new task to
                // start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(localApkPath));
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                AppConfig.appContext.startActivity(intent);

                installIntentSent = true;

                ret = true;
            } catch (Exception e) {
                installStarted = false;
            }
        }

        return ret;
    }

    /**
     * Returns false when the archive can't be parsed, carries no signatures, has another package
     * name or any call throws. Otherwise it compares the archive's and the installed app's
     * signature arrays element by element in order.
     */
    private static boolean matchesInstalledSignature(String apkPath) {
        try {
            Context appContext = AppConfig.appContext;
            PackageManager pm = appContext.getPackageManager();
            String packageName = appContext.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog(Context context, boolean fromSettingPage) {
        // Does nothing without a context or version data.
        if (context == null || versionData == null) {
            return;
        }

        String updateUrl = versionData.getUpdateUrl();
        String newVersion = versionData.getNewVersion();
        String newAPkSize = versionData.getNewAPkSize();
        String newVersionDescription = versionData.getNewVersionDescription();
        int mustUpdate = versionData.getmustUpdate();
        int needCheckNet = versionData.getNeedCheckNet();

        // The extra keys match those read by CUpdateInfoActivity.loadExtras.
        Intent updateDialogIntent = new Intent(context, CUpdateInfoActivity.class);

        Bundle bundle = new Bundle();

        bundle.putBoolean("update_fromSettingPage", fromSettingPage);
        bundle.putString("update_apk_url", updateUrl);
        bundle.putString("update_new_version", newVersion);
        bundle.putString("update_apk_size", newAPkSize);
        bundle.putString("update_version_description", newVersionDescription);
        bundle.putInt("update_must_update", mustUpdate);
        bundle.putInt("update_need_check_net", needCheckNet);


        updateDialogIntent.putExtras(bundle);
        // CLEAR_TOP removes any activities sitting above an existing prompt in the task.
        updateDialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(updateDialogIntent);

        // shouldShowDialog's 24h and 72h windows count from this timestamp, and
        // promptUpdateIfNeeded reads dialogShown.
        dialogShown = true;

        long now = new Date().getTime();

        AppConfig.sharedPreferences.edit()
                .putLong("lasttime_show_update_dialog", now).commit();
    }

    @Override
    public void onDDXCProgress(int completed, int expected) {
    }

    @Override
    public void onDDXCCompleted(String url, String localLocation) {
        QLog.e("cui", "onDDXCCompleted_unregisterNetWorkListner");
        if (connectivityReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver isn't registered; that exception is
                // ignored here.
                AppConfig.appContext.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }

        downloading = false;
        // The pending install is consumed once, so later downloads don't install by themselves
        // unless the flag is set again.
        if (pendingInstall) {
            pendingInstall = false;
            installApk();
        }
    }

    @Override
    public void onDDXCFailed(String url, String localLocation, int error, int downloadError) {
        QLog.e("cui", "onDDXCFailed: url= " + url + ";error= " + error
                + "; downloadError= " + downloadError);

        // Clearing the flag lets a later downloadApk call try again.
        downloading = false;
    }
}
