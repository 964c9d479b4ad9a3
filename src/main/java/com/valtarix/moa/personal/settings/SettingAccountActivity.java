/*
 * Account-management screen that shows the user's phone number and routes taps on three rows.
 * onCreate binds the views and makes this activity the click listener for each row. It then fills
 * the phone text from AccountInfoManager. onClick opens the phone-change or password-change
 * screen, or shows a confirm dialog whose positive button is handled by LogoutDialogListener.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.widget.CustomPromptDialog;

public class SettingAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneNumText;

    private LinearLayout phoneModifyLayout; //修改手机号码
    private LinearLayout pwdModifyLayout; //modify pwd

    private View exitAccountLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acountmanager_setting);
        setHeaderTitle("帐号管理");
        initViews();
        initListeners();
        // Read only in onCreate, so a number changed on another screen appears only when this
        // activity is created again.
        phoneNumText.setText(AccountInfoManager.INSTANCE.getmUserPhone());
    }

    private void initViews() {
        phoneNumText = (TextView) findViewById(R.id.tv_phone_num);
        phoneModifyLayout = (LinearLayout) findViewById(R.id.ll_phone_modify);
        pwdModifyLayout = (LinearLayout) findViewById(R.id.ll_pwd_modify);
        exitAccountLayout = findViewById(R.id.settings_exitaccount_ll);
    }

    private void initListeners() {
        phoneModifyLayout.setOnClickListener(this);
        pwdModifyLayout.setOnClickListener(this);
        exitAccountLayout.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Dispatches on view id; any id not listed falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.ll_phone_modify: {
                startActivity(new Intent(this, UpdatePhoneNumActivity.class));
                break;
            }
            case R.id.ll_pwd_modify: {
                startActivity(new Intent(this, UpdateLoginPwd.class));
                break;
            }
            case R.id.settings_exitaccount_ll:{
                // The negative button gets a null listener, so only the confirm path runs code
                // from this screen.
                CustomPromptDialog.createDialog(SettingAccountActivity.this)
                        .setContentText("您确定要退出当前帐号吗?")
                        .setPositiveButton("确定", new LogoutDialogListener(this))
                        .setNegativeButton("取消", null).show();
                break;
            }
            default:
                break;
        }
    }
}
