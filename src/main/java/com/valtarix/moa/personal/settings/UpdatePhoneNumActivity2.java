/*
 * Second step of changing the account phone: the user asks for an SMS code sent to the current
 * number and submits it for checking. Package-level fields are read and written directly by
 * SendCodeClickListener, SendCodeCallback and VerifyNextClickListener. A sent code starts an
 * OBTaskScheduler countdown that ticks through taskNeedDeduce. A passed check opens
 * UpdatePhoneNumActivity3, and onDestroy cancels tracked requests and the timer.
 */
package com.valtarix.moa.personal.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.request.RequestManager;

public class UpdatePhoneNumActivity2 extends BaseActivity implements OBTaskScheduler.OBTimerTaskDelegate {
    /**
     * Scheduler key for this screen's countdown. UpdatePhoneNumActivity3 uses a different key, so
     * each screen adds and removes its own task.
     */
    public static final String GetVerfyCodeTimerRefresh = "get_verfy_code_timer_refresh";
    ViewGroup decorView;

    private Button getCodeButton;
    private TextView phoneMsgText;
    private TextView callServerText;
    private TextView helpSelfText;
    EditText codeInput;
    private Button nextButton;
    String phoneNumber = "";

    /**
     * Ids of in-flight requests, or null when none is tracked. They are kept so that a newer
     * request or onDestroy can cancel the old one.
     */
    Integer sendCodeRequestId = null;
    private Integer checkRequestId = null;
    int timerInterval = 1;
    /**
     * Remaining countdown ticks; 0 means no countdown and lets updateGetCodeButton offer sending
     * again.
     */
    int countdownSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("更换手机号");

        setContentView(R.layout.activity_update_phone2);

        decorView = ((ViewGroup) getWindow().getDecorView());
        // This must be loaded before initViews, which builds the prompt text from it.
        phoneNumber = AccountInfoManager.INSTANCE.getmUserPhone();

        initViews();

        bindListeners();

        OBToast.initToast(this);
    }

    private void initViews() {
        nextButton = getBtn_right_text();
        nextButton.setText("下一步");
        nextButton.setTextColor(Color.parseColor("#66ffffff"));
        nextButton.setEnabled(false);

        phoneMsgText = (TextView) findViewById(R.id.tv_phone_msg);
        callServerText = (TextView) findViewById(R.id.tv_call_server);
        helpSelfText = (TextView) findViewById(R.id.tv_help_self);
        codeInput = (EditText) findViewById(R.id.et_verfy_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);

        phoneMsgText.setText("请输入" + phoneNumber + "收到的短信验证码");
        callServerText.setText(Html.fromHtml("<font color=#666666>如手机号码已不可用，请联系</font><font color=#000000>客服</font><font color=#666666>处理</font>"));
    }

    private void bindListeners() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new SendCodeClickListener(this));
        }

        if (getCodeButton != null) {
            nextButton.setOnClickListener(new VerifyNextClickListener(this));
        }

        if (codeInput != null) {
            codeInput.addTextChangedListener(new CodeInputWatcher(this));
        }
    }

    /**
     * Submits the typed code for the current number. Any earlier check is cancelled and a progress
     * dialog is shown; LoginPwdCheckCallback later dismisses it and either opens step 3 or shows
     * the error.
     */
    final void verifyLoginPassword(String code) {
        if (checkRequestId != null) {
            RequestManager.getInstance().cancelRequest(checkRequestId);
            checkRequestId = null;
        }

        showProgressDialog(0);
        checkRequestId = RequestManager.getInstance().checkVerificationCode(AccountInfoManager.INSTANCE.getmUserPhone(),
                                                                            code, new LoginPwdCheckCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tracked requests are cancelled and the task is removed so the scheduler stops
        // ticking for this screen. The count is then reset and the button redrawn in its idle
        // state.
        if (sendCodeRequestId != null) {
            RequestManager.getInstance().cancelRequest(sendCodeRequestId);
            sendCodeRequestId = null;
        }
        if (checkRequestId != null) {
            RequestManager.getInstance().cancelRequest(checkRequestId);
            checkRequestId = null;
        }
        OBTaskScheduler.shared().removeTask(GetVerfyCodeTimerRefresh);
        countdownSeconds = 0;
        updateGetCodeButton();
    }

    /**
     * The next button is enabled and full white only while the code field exists and is non-empty;
     * otherwise it is disabled and dimmed.
     */
    final void updateNextButtonState() {
        if (codeInput == null || TextUtils.isEmpty(codeInput.getText().toString())) {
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
     * While the count is positive, the button is locked and shows two digits plus "s", so 7 gives
     * "07s". At zero it is enabled only if phoneNumber is non-empty, starts with "1" and is
     * exactly 11 characters long: "12345678901" qualifies, while a 10-character number leaves it
     * disabled.
     */
    final void updateGetCodeButton() {
        if (countdownSeconds > 0) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);
                getCodeButton.setText(String.format("%02d", countdownSeconds) + "s");
            }
        } else {
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("1") &&
                phoneNumber.length() == 11) {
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

    @Override
    public void taskNeedDeduce(String s) {
        countdownSeconds = countdownSeconds - 1;
        if (countdownSeconds <= 0) {
            OBTaskScheduler.shared().removeTask(GetVerfyCodeTimerRefresh);
        }
        updateGetCodeButton();
    }
}
