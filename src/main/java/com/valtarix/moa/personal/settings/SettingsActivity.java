/*
 * Top-level settings menu with four rows, each opening a sub-screen: account management,
 * notification settings, do-not-disturb and about. initViews looks up the rows and bindListeners
 * makes this activity their click listener. onClick starts the activity that matches the tapped
 * row's id.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

/**
 * 设置页面
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private View accountLayout;
    private View notifyLayout;
    private View noDisturbLayout;
    private View aboutLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        setHeaderTitle("设置");
        initViews();
        bindListeners();
    }

    private void initViews() {
        accountLayout = findViewById(R.id.settings_accountmanager_ll);
        notifyLayout = findViewById(R.id.settings_notify_ll);
        noDisturbLayout = findViewById(R.id.settings_wurao_ll);
        aboutLayout = findViewById(R.id.settings_about_ll);
    }

    private void bindListeners() {
        accountLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        noDisturbLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Ids not listed do nothing; a new row needs both a case here and a line in bindListeners.
        switch (v.getId()) {
            case R.id.settings_accountmanager_ll: {
                startActivity(new Intent(this, SettingAccountActivity.class));
                break;
            }
            case R.id.settings_notify_ll:{
                startActivity(new Intent(this, SettingNotificationActivity.class));
                break;
            }
            case R.id.settings_wurao_ll: {
                startActivity(new Intent(this, SettingNoDisturbActivity.class));
                break;
            }
            case R.id.settings_about_ll: {
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            }
            default:
                break;
        }
    }
}
