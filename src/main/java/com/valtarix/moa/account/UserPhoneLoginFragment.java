/*
 * Verification-code login screen with phone and code inputs, a get-code button and a submit
 * button. Text watchers copy the inputs into phone and verifyCode and refresh both buttons;
 * GetCodeClickListener and SubmitClickListener read those fields and start requests whose ids land
 * in loginTaskId and submitTaskId. When a code is sent, GetCodeCallback sets countdown and
 * registers this fragment with OBTaskScheduler, whose ticks arrive at taskNeedDeduce until the
 * countdown ends. onDestroyView cancels both requests and the timer. The fields are
 * package-private because the listener and callback classes read and write them directly.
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

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.moa.R;
import com.valtarix.moa.account.request.AccountRequestManager;

public class UserPhoneLoginFragment extends AccountBaseFragment implements OBTaskScheduler.OBTimerTaskDelegate {

    ScrollView rootView;
    EditText phoneInput;
    EditText codeInput;
    private TextView getCodeButton;
    private Button submitButton;
    private TextView registerButton;


    /**
     * Copies of the input text written by the watchers; they stay null until a watcher first
     * fires.
     */
    String phone;
    String verifyCode;

    /*
     * 验证码倒计时60秒
     */
    int refreshInterval = 1;
    /**
     * Remaining ticks. While above zero, the get-code button shows the number and stays disabled;
     * GetCodeCallback sets it to 60 and taskNeedDeduce lowers it by one per tick.
     */
    int countdown = 0;

    Integer loginTaskId = null; // 用于获取验证码任务
    Integer submitTaskId = null; // 用于登录提交任务

    /**
     * Runs the delayed cursor moves posted by PhoneLayoutListener. It is created with the
     * fragment, so it uses the Looper of the thread that constructs the fragment.
     */
    Handler handler =new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeader("验证码登录", true);
        rootView = (ScrollView) inflater.inflate(R.layout.account_phonelogin_fragment, container, false);
        rootView.addOnLayoutChangeListener(new PhoneLayoutListener(this));

        phoneInput = (EditText) rootView.findViewById(R.id.et_phonenumber_inputbox);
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
                    // Both buttons are refreshed because the get-code button depends on the phone
                    // format and the submit button on both inputs being non-empty.
                    refreshGetCodeButton();
                    refreshSubmitButton();
                }
            });
        }

        registerButton = (TextView) rootView.findViewById(R.id.account_pwdlogin_registbtn);
        phoneInput.requestFocus();

        if (null != registerButton) {
            registerButton.setOnClickListener(new RegisterClickListener(this));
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
                    //noinspection ConstantConditions
                    verifyCode = codeInput.getText().toString();
                    refreshSubmitButton();
                }
            });
        }

        getCodeButton = (TextView) rootView.findViewById(R.id.btn_vertifycode_acquire);
        if (null != getCodeButton) {
            getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        }

        submitButton = (Button) rootView.findViewById(R.id.btn_checkphone_submit);
        if (null != submitButton) {
            submitButton.setOnClickListener(new SubmitClickListener(this));
        }

        // Runs after the watchers are attached, so clearing the inputs also updates the mirrored
        // fields, and then both buttons are set for the empty state.
        resetInputs();
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only the code is dropped on restore: the phone text survives, while a previously typed
        // code must be entered again.
        verifyCode = "";
        if (codeInput != null) {
            codeInput.setText("");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both outstanding requests and removes the countdown task by name before the view
        // is gone.
        if (loginTaskId != null) {
            AccountRequestManager.getInstance().cancel(loginTaskId);
            loginTaskId = null;
        }
        if (submitTaskId != null) {
            AccountRequestManager.getInstance().cancel(submitTaskId);
            submitTaskId = null;
        }
        OBTaskScheduler.shared().removeTask("account_checkphone_timer_refresh");
        // Setting countdown to 0 means a recreated view starts with the send label rather than a
        // running countdown.
        countdown = 0;
        refreshGetCodeButton();
    }

    /**
     * The explicit refresh calls also cover an input that was not found, where no watcher would
     * run.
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
     * Three states, checked in order. A running countdown shows zero-padded seconds, for example 7
     * as "07s", and disables the button. Otherwise a phone that is empty, does not start with "1"
     * or is not 11 characters long shows the send label but stays disabled. Only an 11-character
     * phone starting with "1" enables sending, so a 10-character input stays disabled.
     */
    final void refreshGetCodeButton() {
        if (countdown > 0) {// 正在发送中
            if (getCodeButton != null) {
                getCodeButton.setText(String.format("%02d", countdown) + "s");
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);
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
     * Reads the text straight from the widgets rather than the phone and verifyCode fields, and
     * checks only that both are non-empty; SubmitClickListener checks the phone format on click.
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
     * Called by OBTaskScheduler on each tick; taskId is not checked. For example, at countdown 1 a
     * tick makes it 0, removes the task, and the refresh switches the button from "01s" back to
     * the send label, enabled if the phone is valid.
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
