/*
 * Handles the guide's finish button. It records the guide as seen, then opens the main screen if
 * the account is logged in or the account screen if not. Either way it schedules a delayed silent
 * quit of the guide and then finishes the guide activity right away.
 */
package com.valtarix.moa.appguide;

import android.view.View;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;

/**
 * 完成
 */
class FinishClickListener implements View.OnClickListener {

    final GuideActivity activity;

    FinishClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The flag is written before navigating, so later GuideStatus.isShown checks return true
        // even if this activity is torn down early.
        GuideStatus.setShown(true);

        if (AccountInfoManager.INSTANCE.isLogin()) {
            //转向主界面
            OBActivityHelper.showActivity(activity, MainActivity.class, null,
                    108, 110);
            OBActivityHelper.delaySilentQuitActivity(activity, 50);
        } else {
            //去往登录界面
            OBActivityHelper.showActivity(activity, AccountMainActivity.class, null,
                    108, 110);
            OBActivityHelper.delaySilentQuitActivity(activity, 50);
        }
        activity.finish();

    }

}
