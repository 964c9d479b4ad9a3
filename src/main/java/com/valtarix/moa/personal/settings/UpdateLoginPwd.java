/*
 * Change-password form with old and new password fields, a visibility toggle and a submit button.
 * The toggle and the button each get their own listener class, which receives this activity.
 * submitUpdate sends the request through AccountRequestManager and passes the result to
 * UpdatePasswordCallback.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.request.AccountRequestManager;

public class UpdateLoginPwd extends BaseActivity {
    EditText oldPwdInput;
    EditText newPwdInput;
    ImageView showPwdIcon;
    /**
     * Id of the password request in flight, or null when none has started or the last one was
     * cancelled.
     */
    private Integer requestId = null;
    boolean pwdVisible;
    private Button submitButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        setHeaderTitle("修改密码");
        initViews();
        initListeners();
    }

    private void initViews() {
        oldPwdInput = (EditText) findViewById(R.id.et_pwd_old);
        newPwdInput = (EditText) findViewById(R.id.et_pwd_new);
        showPwdIcon = (ImageView) findViewById(R.id.iv_isshow_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit_update);
    }

    private void initListeners() {
        // A view missing from the layout gets no listener.
        if (showPwdIcon != null) {
            showPwdIcon.setOnClickListener(new PasswordVisibilityListener(this));
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(new ChangePasswordSubmitListener(this));
        }
    }

    final void submitUpdate(String oldPwd, String newPwd) {
        // Cancels any earlier request still tracked before starting a new one, so only the latest
        // submit stays pending.
        if (requestId != null) {
            AccountRequestManager.getInstance().cancel(requestId);
            requestId = null;
        }
        showProgressDialog(0);
        requestId = AccountRequestManager.getInstance().updateLoginPwd(oldPwd, newPwd, new UpdatePasswordCallback(this));
    }
}
