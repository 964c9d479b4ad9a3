package com.valtarix.moa;

import android.os.Bundle;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.appguide.GuideActivity;
import com.valtarix.moa.appguide.GuideStatus;

/**
 * 启动页: 引导页未展示过时进入引导页, 已登录进入主界面, 否则进入登录页.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);
        Class<?> next = !GuideStatus.isShown() ? GuideActivity.class
                : AccountInfoManager.INSTANCE.isLogin() ? MainActivity.class : AccountMainActivity.class;
        OBActivityHelper.showActivity(this, next, null);
        finish();
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }
}
