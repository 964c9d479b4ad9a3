/*
 * Shows the app's about screen and marks whether a newer version is available. onCreate binds the
 * views and gives each row tap and the back button its own listener class, which receives this
 * activity. It then builds a VersionChecker whose results go to UpdateCheckCallback. onResume
 * reads the new-version flag from the UpdateManager singleton and shows or hides the badge.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.versionupdate.UpdateManager;
import com.valtarix.moa.personal.versionupdate.VersionChecker;

public class AboutUsActivity extends BaseActivity {
    LinearLayout appVersionLayout;
    private LinearLayout serviceAgreementLayout;
    private LinearLayout copyrightLayout;
    private TextView versionText;
    private Button backButton;
    TextView newVersionIcon;
    /**
     * Refreshed on every onResume, so the badge follows what UpdateManager reports each time the
     * screen comes back to the front.
     */
    private boolean hasNewVersion;
    /** 系统版本更新 */
    VersionChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // initViews must run before initListeners, because initListeners dereferences the layouts
        // and button that initViews looks up.
        initViews();
        initListeners();
        updateChecker = new VersionChecker();
        updateChecker.setCallback(new UpdateCheckCallback(this));
    }

    @Override protected void onResume() {
        super.onResume();
        hasNewVersion = UpdateManager.getInstance().hasNewVersion();
        if (hasNewVersion) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        appVersionLayout = (LinearLayout) findViewById(R.id.ll_get_app_version);
        copyrightLayout = (LinearLayout) findViewById(R.id.ll_copyright_informaiton);
        serviceAgreementLayout = (LinearLayout) findViewById(R.id.ll_service_agreement);
        newVersionIcon = (TextView) findViewById(R.id.tv_new_version_icon);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText("1.0");
        backButton = (Button) findViewById(R.id.btn_back);
    }

    @Override
    protected boolean needGeneralHeader() {
        // Returns false to turn off BaseActivity's shared header; this layout supplies its own
        // back button, btn_back.
        return false;
    }

    private void initListeners() {
        appVersionLayout.setOnClickListener(new CheckUpdateClickListener(this));
        serviceAgreementLayout.setOnClickListener(new OpenFirstUrlClickListener(this));
        copyrightLayout.setOnClickListener(new OpenSecondUrlClickListener(this));
        backButton.setOnClickListener(new CloseClickListener(this));
    }


}
