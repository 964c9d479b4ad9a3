/*
 * Confirmation shown after a password change. The header's left button goes to
 * GoToAccountSettingsListener, and the login button, if present, goes to LogoutSuccessListener.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.widget.Button;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

public class UpdateLoginPwdSuccess extends BaseActivity {
    private Button backButton;
    private  Button loginButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_success);
        setHeaderTitle("修改密码");
        // Takes the left button of BaseActivity's header rather than a button from this layout.
        backButton = getBtn_left();
        loginButton = (Button) findViewById(R.id.btn_r_loging);

        if (loginButton != null) {
            loginButton.setOnClickListener(new LogoutSuccessListener(this));
        }

        backButton.setOnClickListener(new GoToAccountSettingsListener(this));

    }
}
