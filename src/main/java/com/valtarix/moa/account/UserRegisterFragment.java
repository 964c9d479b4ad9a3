/*
 * Registration screen with phone, verification code and password inputs, a get-code button, a
 * show/hide password button, and privacy-policy and service-agreement links, each wired to its own
 * listener. Watchers copy the phone and code into fields and refresh the get-code and submit
 * buttons, using the same rules as UserPhoneLoginFragment. The get-code button counts down through
 * OBTaskScheduler ticks delivered to taskNeedDeduce, under the same task name the phone-login
 * screen uses. onDestroyView cancels the request ids in loginTaskId and submitTaskId and the
 * timer.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.moa.R;
import com.valtarix.moa.account.request.AccountRequestManager;

public class UserRegisterFragment extends AccountBaseFragment implements OBTaskScheduler.OBTimerTaskDelegate {

    ScrollView rootView;
    EditText phoneInput;
    EditText codeInput;
    private TextView getCodeButton;
    EditText password1Input;
    ImageView showHideButton;
    private Button submitButton;
    private View privacyPolicyView;
    private View serviceAgreementView;

    boolean passwordVisible;

    String phone;
    String verifyCode;

    /*
     * 验证码倒计时60秒
     */
    int refreshInterval = 1;
    /**
     * This class only resets countdown to 0 and lowers it; while it is above zero, the get-code
     * button shows the seconds and stays disabled.
     */
    int countdown = 0;

    /**
     * Ids of outstanding requests; whichever are set when the view is destroyed get cancelled
     * there.
     */
    Integer loginTaskId = null;
    Integer submitTaskId = null;

    /**
     * Created with the fragment, so it uses the Looper of the thread that constructs it.
     */
    Handler handler =new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeader("注册", true);
        rootView = (ScrollView) inflater.inflate(R.layout.account_register_fragment, container, false);
        rootView.addOnLayoutChangeListener(new RegisterLayoutListener(this));

        phoneInput = (EditText) rootView.findViewById(R.id.et_phonenumber_inputbox);
        phoneInput.requestFocus();

        if (phoneInput != null) {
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
                    phone = phoneInput.getText().toString();
                    // The phone affects both buttons: its format gates the get-code button, and
                    // its emptiness gates submit.
                    refreshGetCodeButton();
                    refreshSubmitButton();
                }
            });
        }

        codeInput = (EditText) rootView.findViewById(R.id.et_vertifycode_inputbox);
        if (null != codeInput) {
            codeInput.addTextChangedListener(new TextWatcher() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    verifyCode = codeInput.getText().toString();
                    // The code affects only the submit button; the get-code button depends on the
                    // phone and countdown alone.
                    refreshSubmitButton();
                }
            });
        }

        getCodeButton = (TextView) rootView.findViewById(R.id.btn_vertifycode_acquire);
        if (null != getCodeButton) {
            getCodeButton.setOnClickListener(new RegisterSendCodeClickListener(this));
        }

        // No watcher is attached to the password field, so the submit button's state ignores it.
        password1Input = (EditText) rootView.findViewById(R.id.et_password1_inputbox);

        submitButton = (Button) rootView.findViewById(R.id.btn_checkphone_submit);
        if (null != submitButton) {
            submitButton.setOnClickListener(new RegisterSubmitClickListener(this));
        }

        showHideButton = (ImageView) rootView.findViewById(R.id.btn_show_hide_password);
        if (null != showHideButton) {
            showHideButton.setOnClickListener(new RegisterPasswordToggleListener(this));
        }

        privacyPolicyView = rootView.findViewById(R.id.tv_privacy_policy);
        if (privacyPolicyView != null) {
            privacyPolicyView.setOnClickListener(new PrivacyLinkClickListener(this));
        }

        serviceAgreementView = rootView.findViewById(R.id.tv_service_agreement);
        if (serviceAgreementView != null) {
            serviceAgreementView.setOnClickListener(new TermsLinkClickListener(this));
        }

        resetInputs();
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only the code is dropped on restore: the phone text survives, while a typed code must be
        // entered again.
        verifyCode = "";
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both outstanding requests before the view is gone, then stops the countdown.
        if (loginTaskId != null) {
            AccountRequestManager.getInstance().cancel(loginTaskId);
            loginTaskId = null;
        }
        if (submitTaskId != null) {
            AccountRequestManager.getInstance().cancel(submitTaskId);
            submitTaskId = null;
        }
        // The task name is the same one UserPhoneLoginFragment uses, so the removal is by that
        // shared name.
        OBTaskScheduler.shared().removeTask("account_checkphone_timer_refresh");
        // Setting countdown to 0 means a recreated view starts with the send label.
        countdown = 0;
        refreshGetCodeButton();
    }

    /**
     * Clears only the phone and code; the password field keeps any text it has.
     */
    private void resetInputs() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
        if (codeInput != null) {
            codeInput.setText("");
        }
        refreshSubmitButton();
        refreshGetCodeButton();
    }

    /**
     * Three states, checked in order. A running countdown shows zero-padded seconds, for example 9
     * as "09s", and disables the button. Otherwise a phone that is empty, does not start with "1"
     * or is not 11 characters long shows the send label but stays disabled. Only an 11-character
     * phone starting with "1" enables it.
     */
    final void refreshGetCodeButton() {
        if (countdown > 0) {// 正在发送中
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);

                getCodeButton.setText(String.format("%02d", countdown) + "s");
            }
        } else if (TextUtils.isEmpty(phone)
                || !phone.startsWith("1")
                || phone.length() != 11) { // 手机号不合法
            if (getCodeButton != null) {
                getCodeButton.setText("点击发送");
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);
            }

        } else {
            if (getCodeButton != null) {
                getCodeButton.setText("点击发送");
                getCodeButton.setEnabled(true);
                getCodeButton.setClickable(true);
            }
        }
    }

    /**
     * Enabled once the phone and code widgets both hold text; the password and the phone format
     * play no part here.
     */
    final void refreshSubmitButton() {
        if (null == phoneInput
                || TextUtils.isEmpty(phoneInput.getText().toString())
                || null == codeInput
                || TextUtils.isEmpty(codeInput.getText().toString())) {
            // 当手机号和验证码任一为空时，禁用下方按钮
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
        } else {
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Called on each scheduler tick; taskId is not checked. From 60 a tick gives 59 and shows
     * "59s". At 1 a tick gives 0, removes the task, and the refresh brings back the send label, so
     * the button does not stay at "01s".
     */
    @Override
    public void taskNeedDeduce(String taskId) {
        countdown--;
        if (countdown <= 0) {
            OBTaskScheduler.shared().removeTask("account_checkphone_timer_refresh");
        }
        refreshGetCodeButton();
    }

}
