/*
 * Screen where the signed-in user picks a gender and saves it. onCreate reads the user id and
 * stored gender, builds the views, then wires the listeners. The male and female listeners write
 * the gender field and redraw the marks, and the save listener calls saveGender. The request
 * reports to GenderUpdateCallback, which stores the gender and finishes the screen with RESULT_OK.
 */
package com.valtarix.moa.personal.persiondetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.personal.request.RequestManager;

public class ChooseGenderActivity extends BaseActivity {

    private Button rightButton;
    private View boyLayout;
    private View girlLayout;
    private View boyIcon;
    private View girlIcon;
    /**
     * This field is package-visible so the click listeners and GenderUpdateCallback can read and
     * write it. A value of 1 shows the male mark, and any other value shows the female mark.
     */
    int gender;
    private String userId;
    /**
     * Id of the pending save request, or null when none is running.
     */
    private Integer requestId = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_choose_user_gender);
        setHeaderTitle("性别");
        // This must run before initViews, because updateGenderViews draws the stored gender.
        // finish() on an empty id does not end onCreate, so the views are still built.
        loadUserInfo();
        initViews();
        bindListeners();
    }

    private void initViews() {
        rightButton = getBtn_right_text();
        rightButton.setText("保存");
        boyLayout = findViewById(R.id.ll_boy);
        girlLayout = findViewById(R.id.ll_girl);
        boyIcon = findViewById(R.id.iv_boy);
        girlIcon = findViewById(R.id.iv_girl);
        updateGenderViews();
    }

    private void loadUserInfo() {
        userId = AccountInfoManager.INSTANCE.getUserID();
        gender = AccountInfoManager.INSTANCE.getUserGender();
        if (TextUtils.isEmpty(userId)) {
            finish();
        }
    }

    private void bindListeners() {
        girlLayout.setOnClickListener(new FemaleClickListener(ChooseGenderActivity.this));
        boyLayout.setOnClickListener(new MaleClickListener(ChooseGenderActivity.this));
        rightButton.setOnClickListener(new SaveClickListener(ChooseGenderActivity.this));
    }

    final void updateGenderViews() {
        if (gender == 1) {
            girlIcon.setVisibility(View.GONE);
            boyIcon.setVisibility(View.VISIBLE);
        } else {
            girlIcon.setVisibility(View.VISIBLE);
            boyIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeaderLeftClick() {
        super.onHeaderLeftClick();
    }

    final void saveGender() {
        // Any earlier save still in flight is cancelled, so requestId always tracks only the
        // latest tap.
        if (requestId != null) {
            AccountRequestManager.getInstance().cancel(requestId);
            requestId = null;
        }
        showProgressDialog(0);
        requestId = AccountRequestManager.getInstance().checkVerificationCode(gender,
                new GenderUpdateCallback(ChooseGenderActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestId != null) {
            RequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }

}
