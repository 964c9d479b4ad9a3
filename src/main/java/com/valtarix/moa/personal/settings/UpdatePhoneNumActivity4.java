/*
 * Final step of the phone change: it shows the new number passed in the "new_phone" extra by
 * ChangePhoneCallback, and its button logs out through LogoutClickListener.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

public class UpdatePhoneNumActivity4 extends BaseActivity {

    private TextView newPhoneText;
    private String newPhone;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone4);

        setHeaderTitle("更换手机号");

        initViews();

        bindListeners();
    }

    private void initViews() {
        newPhoneText = (TextView) findViewById(R.id.tv_phone_msg);
        logoutButton = (Button) findViewById(R.id.btn_r_loging);

        // The header's left button is hidden on this screen; the earlier steps do not hide it.
        getBtn_left().setVisibility(View.GONE);

        newPhone = getIntent().getStringExtra("new_phone");
        // A missing or empty extra leaves the layout's own text in place instead of building the
        // message.
        if (!TextUtils.isEmpty(newPhone)) {
            newPhoneText.setText(Html.fromHtml("<font color=#444444>新的手机帐号是</font><font color=#000000>" +
                                               newPhone + "</font>"));
        }
    }

    private void bindListeners() {
        logoutButton.setOnClickListener(new LogoutClickListener(this));
    }
}
