/*
 * Builds the reset-password screen and keeps its send-code and submit buttons in step with input
 * and a resend countdown. onCreateView inflates a ScrollView and wires listeners and text watchers
 * that keep a reference to this fragment and read or write its package-level fields. After a code
 * is sent, ResetPwdSendCodeCallback sets countdown to 60 and registers this fragment with
 * OBTaskScheduler, and each taskNeedDeduce tick lowers it and redraws the button until zero.
 * onDestroyView cancels pending requests and stops the timer.
 */
package com.valtarix.moa.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class ResetPwdFragment extends AccountBaseFragment implements OBTaskScheduler.OBTimerTaskDelegate {

    /**
     * Read by ResetPwdSubmitClickListener for the request; onViewStateRestored empties it.
     */
    String verifyCode;
    /**
     * Sent with both requests; updateSendCodeButton enables sending only when it has 11 characters
     * and starts with "1".
     */
    String phoneNumber;

    EditText phoneInput;
    EditText codeInput;
    EditText passwordInput;

    int timerStep = 1;
    /**
     * Ticks left before the send-code button unlocks; while above zero the button shows this value
     * and stays disabled.
     */
    int countdown = 0;
    ScrollView rootView;

    private Button submitButton;
    private TextView sendCodeButton;
    ImageView passwordToggle;
    boolean passwordVisible;

    /**
     * Ids of in-flight AccountRequestManager tasks, null when none, kept so a repeat click or
     * onDestroyView can cancel them.
     */
    Integer sendCodeRequestId = null;
    Integer submitRequestId = null;

    /**
     * Bound to the looper of the thread creating the fragment; ResetPwdLayoutListener posts its
     * delayed scroll here.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeader("忘记密码", true);
        rootView = (ScrollView) inflater.inflate(R.layout.account_resetpwd_fragment, container, false);
        rootView.addOnLayoutChangeListener(new ResetPwdLayoutListener(this));

        phoneInput = (EditText) rootView.findViewById(R.id.et_phonenumber_inputbox);
        phoneInput.requestFocus();
        if (phoneInput != null) {
            phoneInput.addTextChangedListener(new ResetPwdPhoneTextWatcher(this));
        }

        codeInput = (EditText) rootView.findViewById(R.id.et_vertifycode_inputbox);
        if (codeInput != null) {
            codeInput.addTextChangedListener(new ResetPwdCodeTextWatcher(this));
        }

        sendCodeButton = (TextView) rootView.findViewById(R.id.btn_vertifycode_acquire);
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(new ResetPwdSendCodeClickListener(this));
        }

        passwordInput = (EditText) rootView.findViewById(R.id.et_password1_inputbox);

        submitButton = (Button) rootView.findViewById(R.id.btn_checkphone_submit);
        if (submitButton != null) {
            submitButton.setOnClickListener(new ResetPwdSubmitClickListener(this));
        }

        passwordToggle = (ImageView) rootView.findViewById(R.id.btn_show_hide_password);
        if (passwordToggle != null) {
            passwordToggle.setOnClickListener(new ResetPwdPasswordToggleListener(this));
        }

        // Runs both button updates once; with empty fields, countdown 0 and no phone number yet,
        // both buttons start disabled.
        clearInputs();

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after saved view state is restored, so any code the system put back into the
        // field is cleared.
        verifyCode = "";
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if (null != sendCodeRequestId) {
            AccountRequestManager.getInstance().cancel(sendCodeRequestId);
            sendCodeRequestId = null;
        }
        if (null != submitRequestId) {
            AccountRequestManager.getInstance().cancel(submitRequestId);
            submitRequestId = null;
        }
        // Stops further taskNeedDeduce ticks; zeroing countdown and redrawing takes the button out
        // of its counting state.
        OBTaskScheduler.shared().removeTask(
                "account_checkphone_timer_refresh");
        countdown = 0;
        updateSendCodeButton();
    }

    private void clearInputs() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
        if (codeInput != null) {
            codeInput.setText("");
        }
        updateSubmitButton();
        updateSendCodeButton();
    }

    final void updateSendCodeButton() {
        if (countdown > 0) {
            if (sendCodeButton != null) {
                // %02d pads to two digits: 60 shows "60s", 5 shows "05s".
                sendCodeButton.setText(String.format("%02d", countdown) + "s");
                sendCodeButton.setEnabled(false);
                sendCodeButton.setClickable(false);
            }
            return;
        }
        // The phone must be 11 characters starting with "1"; otherwise the button shows its idle
        // text but stays disabled.
        if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.startsWith("1")
                || phoneNumber.length() != 11) {
            if (sendCodeButton != null) {
                sendCodeButton.setText("点击发送");
                sendCodeButton.setEnabled(false);
                sendCodeButton.setClickable(false);
            }
            return;
        }
        if (sendCodeButton != null) {
            sendCodeButton.setText("点击发送");
            sendCodeButton.setEnabled(true);
            sendCodeButton.setClickable(true);
        }
    }

    /**
     * Only checks that the phone and code fields have text; the password is checked on click
     * instead.
     */
    final void updateSubmitButton() {
        if (phoneInput == null
                || TextUtils.isEmpty(phoneInput.getText().toString())
                || codeInput == null
                || TextUtils.isEmpty(codeInput.getText().toString())) {
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
            return;
        }

        // 一切均OK
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void taskNeedDeduce(String id) {
        // The id argument is not inspected. At countdown 1 this tick makes it 0, removes the task,
        // and the redraw re-enables the button if the phone is still valid.
        countdown = countdown - 1;
        if (countdown <= 0) {
            OBTaskScheduler.shared().removeTask(
                    "account_checkphone_timer_refresh");
        }
        updateSendCodeButton();
    }
}
