/*
 * Shows the new-version prompt screen from intent extras and hands the user's choice to the click
 * listeners in this package. onCreate loads the extras, binds the views and then fills them.
 * onNewIntent repeats the load and fill on the same instance, so it relies on the views bound in
 * onCreate. The mustUpdate extra decides whether the delay button and divider appear and whether
 * the back key is swallowed. Once the storage permission request with code 1 is granted, it
 * installs a package already on disk or starts its download through UpdateManager, then closes.
 */
package com.valtarix.moa.personal.versionupdate;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.url.UrlBuilder;

public class CUpdateInfoActivity extends BaseActivity {
    /**
     * Read directly by the click listeners. It decides whether a finished download installs by
     * itself and whether a delay is counted.
     */
    boolean fromSettingPage;

    private TextView versionText;
    private TextView descriptionText;
    private Button updateNowButton;
    private Button delayButton;
    private View divider;
    private String apkUrl;
    private String newVersion;
    private String apkSize;
    private String versionDescription;
    private View parentLayout;

    /**
     * A value of 1 marks a forced update. Any other value, including the default 0 for a missing
     * extra, allows delaying.
     */
    int mustUpdate;

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }
    @Override
    protected boolean needTransparentBg(){
        return true;
    }
    @Override
    protected boolean needImmersivetatusBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        QLog.i("cui", "onCreate");

        // The layout has to be set before initViews looks up the views.
        setContentView(R.layout.settings_update_info_activity);

        loadExtras();
        initViews();

        updateViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QLog.i("cui", "onNewIntent");
        // Replacing the stored intent makes loadExtras read the new extras rather than those the
        // activity was first started with.
        setIntent(intent);
        loadExtras();

        updateViews();
    }





    /**
     * Missing keys in a present bundle give null strings, false and 0. With no bundle at all,
     * fromSettingPage and mustUpdate keep their earlier values, which are false and 0 on a fresh
     * instance.
     */
    private void loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            fromSettingPage = extras.getBoolean("update_fromSettingPage");
            apkUrl = extras.getString("update_apk_url");
            newVersion = extras.getString("update_new_version");
            apkSize = extras.getString("update_apk_size");
            versionDescription = extras.getString("update_version_description");
            mustUpdate = extras.getInt("update_must_update");
        } else {
            apkUrl = "http://stockapp.finance.qq.com/apk/?type=innertips";
            newVersion = "";
            apkSize = "";
            versionDescription = "";
        }

        // apkUrl is always reassigned from the extra or the fallback just above, so the common
        // parameters are appended once per load even when onNewIntent runs again.
        apkUrl = UrlBuilder.appendCommonParams(apkUrl);
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.app_version_text);
        descriptionText = (TextView) findViewById(R.id.update_description_text);
        // Lets a long description scroll inside its TextView instead of being cut off.
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());

        updateNowButton = (Button) findViewById(R.id.update_now_button);

        divider = findViewById(R.id.divider);

        // The background layout is optional. When it exists, tapping it dismisses the prompt
        // unless the update is forced.
        parentLayout = findViewById(R.id.ll_parent);
        if (parentLayout != null){
            parentLayout.setOnClickListener(new DismissClickListener(this));
        }


        updateNowButton.setOnClickListener(new UpdateNowClickListener(this));


        delayButton = (Button) findViewById(R.id.update_delay_button);
        delayButton.setOnClickListener(new DelayClickListener(this));
    }

    /**
     * 由于onCreate跟onNewIntent都需要更新ui，因此抽象出来
     */
    private void updateViews(){
        // Clears any earlier pending install each time the prompt is filled, so a finished
        // download installs by itself only after a new choice sets the flag again.
        UpdateManager.getInstance().setPendingInstall(false);

        // For example, version "2.1" with size "12M" shows "发现新版本  2.1  12M".
        versionText.setText("发现新版本  " + newVersion + "  " + apkSize);
        descriptionText.setText(versionDescription);

        // A forced update hides the delay button and its divider, leaving only the update button.
        if (mustUpdate == 1) {
            delayButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            delayButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false for a forced update skips the default back handling that would close the
        // activity, so the user can't back out of the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && isValidKeyUp(keyCode)) {
            if (mustUpdate == 1) {
                return false;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the request code used by UpdateNowClickListener and
        // PermissionRationaleListener.
        switch (requestCode) {
            case 1: {
                // Only the first permission and result are checked. On denial nothing happens and
                // the prompt stays open.
                if (grantResults.length > 0 && permissions.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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
                        // When the prompt came from the settings page, onDDXCCompleted installs
                        // the package as soon as the download finishes. Otherwise it waits for a
                        // later prompt.
                        if (fromSettingPage) {
                            UpdateManager.getInstance().setPendingInstall(true);
                        } else {
                            UpdateManager.getInstance().setPendingInstall(false);
                        }
                    }
                    // Closes the prompt once an install or download has been started or the
                    // missing-storage toast shown.
                    finish();

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
