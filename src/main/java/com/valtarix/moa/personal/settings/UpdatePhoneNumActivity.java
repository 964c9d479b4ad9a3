/*
 * Phone-number change screen that shows the current number from AccountInfoManager and passes taps
 * on the change button to OpenStep2ClickListener. Views are looked up before listeners are set,
 * and the number is filled in last.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;

/**
 * 更换手机号码
 *
 */
public class UpdatePhoneNumActivity extends BaseActivity {
    private TextView phoneNumText;
    private Button changeButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        setHeaderTitle("更换手机号");
        initViews();
        initListeners();
        phoneNumText.setText(AccountInfoManager.INSTANCE.getmUserPhone());
    }

    private void initViews() {
        phoneNumText = (TextView) findViewById(R.id.tv_phone_num);
        changeButton = (Button) findViewById(R.id.btn_change_phone);
    }

    private void initListeners() {
        // A layout without the button leaves the screen display-only.
        if (changeButton != null) {
            changeButton.setOnClickListener(new OpenStep2ClickListener(this));
        }
    }
}
