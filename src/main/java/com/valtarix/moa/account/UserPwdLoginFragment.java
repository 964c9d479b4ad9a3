/*
 * Password login screen with phone and password inputs, a submit button, and links to code login,
 * registration and password reset. Watchers copy the inputs into phone and password and re-check
 * the submit button; PwdSubmitClickListener uses those fields to start a login tracked in
 * loginTaskId. In test mode both inputs are disabled, the three links get no listeners, and the
 * inputs are filled with a test account taken from preferences or fetched through
 * TestAccountLoadCallback. onDestroyView cancels a pending login.
 */
package com.valtarix.moa.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.config.AppConfig;

public class UserPwdLoginFragment extends AccountBaseFragment {

    ScrollView rootView;
    EditText phoneInput;
    EditText passwordInput;
    private Button submitButton;
    private TextView toPhoneLoginButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;

    String phone;
    String password;

    /*
     * 测试模式下，phone和password框中显示testAccount
     */
    String testAccount;

    /**
     * Set by PwdSubmitClickListener on each submit; an earlier value is cancelled before it is
     * replaced.
     */
    Integer loginTaskId = null;

    /**
     * Runs the delayed cursor moves posted by PwdLayoutListener; it uses the Looper of the thread
     * that constructs the fragment.
     */
    Handler handler =new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeader("登录", false);
        rootView = (ScrollView) inflater.inflate(R.layout.account_pwdlogin_fragment, container, false);
        rootView.addOnLayoutChangeListener(new PwdLayoutListener(this));

        phoneInput = (EditText) rootView.findViewById(R.id.et_phonenumber_inputbox);
        phoneInput.requestFocus();

        // In test mode the phone cannot be typed into; its text comes only from resetInputs.
        if (AppConfig.testMode) {
            phoneInput.setEnabled(false);
        }

        if (null != phoneInput) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //noinspection ConstantConditions
                    phone = phoneInput.getText().toString();
                    // Only the submit button depends on these inputs; this screen has no get-code
                    // button.
                    refreshSubmitButton();
                }
            });
        }

        forgetPasswordButton = (TextView) rootView.findViewById(R.id.btn_forget_password);
        // The reset, code-login and register links get listeners only outside test mode, so in
        // test mode no listener is attached to them.
        if (!AppConfig.testMode) {
            if (null != forgetPasswordButton) {
                forgetPasswordButton.setOnClickListener(new ResetPwdClickListener(this));
            }
        }

        passwordInput = (EditText) rootView.findViewById(R.id.et_password_inputbox);
        // The password field is disabled in test mode as well; resetInputs fills it.
        if (AppConfig.testMode) {
            passwordInput.setEnabled(false);
        }
        if (null != passwordInput) {
            passwordInput.addTextChangedListener(new TextWatcher() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //noinspection ConstantConditions
                    password = passwordInput.getText().toString();
                    refreshSubmitButton();
                }
            });
        }

        submitButton = (Button) rootView.findViewById(R.id.btn_checkphone_submit);
        if (null != submitButton) {
            submitButton.setOnClickListener(new PwdSubmitClickListener(this));
        }

        toPhoneLoginButton = (TextView) rootView.findViewById(R.id.account_pwdlogin_to_phonelogin);
        if (!AppConfig.testMode) {
            if (null != toPhoneLoginButton) {
                toPhoneLoginButton.setOnClickListener(new ToPhoneLoginClickListener(this));
            }
        }

        registerButton = (TextView) rootView.findViewById(R.id.account_pwdlogin_registbtn);
        if (!AppConfig.testMode) {
            if (null != registerButton) {
                registerButton.setOnClickListener(new ToRegisterClickListener(this));
            }
        }

        // Reads the saved test account with an empty default. Only when nothing is saved does it
        // show progress and request one; the callback later fills the inputs and saves the
        // account.
        if (AppConfig.testMode) {
            testAccount = AppConfig.sharedPreferences.getString("testAccount", "");
            if (TextUtils.isEmpty(testAccount)) {
                showProgress(0);
                AccountRequestManager.getInstance().getTestAccount(new TestAccountLoadCallback(this));
            }
        }

        // Runs before any test-account request returns, so with nothing saved the inputs start
        // empty and are filled when TestAccountLoadCallback calls resetInputs again.
        resetInputs();
        return rootView;
    }

    /**
     * Not private because TestAccountLoadCallback calls it. It fills the inputs only in test mode
     * with a non-empty testAccount, using a fixed password literal, and clears them in every other
     * case, including test mode with no account yet. setText fires the watchers, which update
     * phone and password.
     */
    final void resetInputs() {
        if (AppConfig.testMode
                && !TextUtils.isEmpty(testAccount)) {
            if (phoneInput != null) {
                phoneInput.setText(testAccount);
            }
            if (passwordInput != null) {
                passwordInput.setText("123456");
            }
        } else {
            if (phoneInput != null) {
                phoneInput.setText("");
            }
            if (passwordInput != null) {
                passwordInput.setText("");
            }
        }
        refreshSubmitButton();
    }

    /**
     * Enabled only when both widgets exist and hold text; PwdSubmitClickListener checks the phone
     * format on click.
     */
    final void refreshSubmitButton() {
        if (null == phoneInput
                || TextUtils.isEmpty(phoneInput.getText().toString())
                || null == passwordInput
                || TextUtils.isEmpty(passwordInput.getText().toString())) {
            // 当手机号和密码任一为空时，禁用下方按钮
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
        } else {
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the login request is cancelled; the test-account request is not tracked by an id
        // here.
        if (loginTaskId != null) {
            AccountRequestManager.getInstance().cancel(loginTaskId);
            loginTaskId = null;
        }
    }

}
