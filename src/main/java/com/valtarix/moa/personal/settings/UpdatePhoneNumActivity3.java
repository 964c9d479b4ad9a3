/*
 * Third step of changing the phone: the user types a new number, requests an SMS code for it, and
 * submits both to change the login phone. Package-level fields are shared directly with
 * SendNewPhoneCodeClickListener, SendNewPhoneCodeCallback, ChangePhoneClickListener and
 * ChangePhoneCallback. A sent code starts an OBTaskScheduler countdown that ticks through
 * taskNeedDeduce. A successful change opens UpdatePhoneNumActivity4.
 */
package com.valtarix.moa.personal.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

public class UpdatePhoneNumActivity3 extends BaseActivity implements OBTaskScheduler.OBTimerTaskDelegate {
    /**
     * This screen's own scheduler key, separate from step 2's, so this countdown is added and
     * removed independently.
     */
    public static final String GetVerfyCodeTimerRefresh = "get_verfy_code_timer_refresh2";
    ViewGroup decorView;

    private Button getCodeButton;
    /**
     * ChangePhoneCallback takes the new number from this field when the change succeeds, and the
     * send-code listener reads it for its request.
     */
    EditText newPhoneInput;
    EditText codeInput;
    private Button nextButton;

    /**
     * Id of the tracked send-code request, or null. The change request's id is kept separately in
     * checkRequestId.
     */
    Integer sendCodeRequestId = null;
    private Integer checkRequestId = null;
    int timerInterval = 1;
    int countdownSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("更换手机号");

        setContentView(R.layout.activity_update_phone3);

        decorView = ((ViewGroup) getWindow().getDecorView());

        initViews();

        bindListeners();
    }

    private void initViews() {
        nextButton = getBtn_right_text();
        nextButton.setText("下一步");
        nextButton.setTextColor(Color.parseColor("#66ffffff"));

        newPhoneInput = (EditText) findViewById(R.id.et_phonenumber_inputbox);
        codeInput = (EditText) findViewById(R.id.et_verfy_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
    }

    private void bindListeners() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new SendNewPhoneCodeClickListener(this));
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new ChangePhoneClickListener(this));
        }

        if (newPhoneInput != null) {
            newPhoneInput.addTextChangedListener(new NewPhoneWatcher(this));
        }

        if (codeInput != null) {
            codeInput.addTextChangedListener(new VerifyCodeInputWatcher(this));
        }
    }

    /**
     * An empty new number or code shows a prompt dialog and returns without sending. Otherwise any
     * earlier tracked change request is cancelled and a progress dialog is shown. changeLoginPhone
     * then receives the current account number, the new number and the code, and
     * ChangePhoneCallback handles the reply.
     */
    final void submitNewPhone(String newPhone, String code) {
        if (TextUtils.isEmpty(newPhone)) {
            CustomPromptDialog.createDialog(this).setContentText("新手机号不能为空")
                              .setPositiveButton("确定", null).show();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            CustomPromptDialog.createDialog(this).setContentText("验证码不能为空")
                              .setPositiveButton("确定", null).show();
            return;
        }

        if (checkRequestId != null) {
            AccountRequestManager.getInstance().cancel(checkRequestId);
            checkRequestId = null;
        }

        showProgressDialog(0);
        checkRequestId = AccountRequestManager.getInstance().changeLoginPhone(AccountInfoManager.INSTANCE.getmUserPhone(),
                                                                              newPhone, code, new ChangePhoneCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The send-code request is cancelled and the countdown task removed so ticks stop.
        // Resetting the count and redrawing returns the button to its idle state.
        if (sendCodeRequestId != null) {
            RequestManager.getInstance().cancelRequest(sendCodeRequestId);
            sendCodeRequestId = null;
        }

        OBTaskScheduler.shared().removeTask(GetVerfyCodeTimerRefresh);
        countdownSeconds = 0;
        updateGetCodeButton();
    }

    /**
     * Next is enabled only when both the code field and the new-number field exist and are
     * non-empty.
     */
    final void updateNextButtonState() {
        if (codeInput == null || TextUtils.isEmpty(codeInput.getText().toString())
            || newPhoneInput == null || TextUtils.isEmpty(newPhoneInput.getText().toString())) {
            if (nextButton != null) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(Color.parseColor("#66ffffff"));
            }
        } else {
            if (nextButton != null) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(Color.parseColor("#ffffffff"));
            }
        }
    }

    /**
     * Shows the same countdown text as step 2, but at zero it tests the typed new number. The
     * number must be non-empty, start with "1" and be 11 characters long: "12345678901" enables
     * sending, "1234567890" does not. The field is re-read on every call.
     */
    final void updateGetCodeButton() {
        if (countdownSeconds > 0) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);
                getCodeButton.setText(String.format("%02d", countdownSeconds) + "s");
            }
        } else {
            if (!TextUtils.isEmpty(newPhoneInput.getText().toString()) &&
                newPhoneInput.getText().toString().startsWith("1") &&
                newPhoneInput.getText().toString().length() == 11) {
                if (getCodeButton != null) {
                    getCodeButton.setText("点击发送");
                    getCodeButton.setEnabled(true);
                    getCodeButton.setClickable(true);
                }
            } else {
                if (getCodeButton != null) {
                    getCodeButton.setText("点击发送");
                    getCodeButton.setEnabled(false);
                    getCodeButton.setClickable(false);
                }
            }
        }
    }

    /**
     * Scheduler tick: decrement, remove the task at 0 or below, then redraw. Sending reopens 60
     * ticks after a code was sent.
     */
    @Override
    public void taskNeedDeduce(String s) {
        countdownSeconds = countdownSeconds - 1;
        if (countdownSeconds <= 0) {
            OBTaskScheduler.shared().removeTask(GetVerfyCodeTimerRefresh);
        }
        updateGetCodeButton();
    }
}
