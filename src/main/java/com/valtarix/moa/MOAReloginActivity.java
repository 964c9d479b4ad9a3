/*
 * Relogin screen with a transparent background and no title bar; its two buttons get
 * ReloginClickListener and ExitClickListener, and releasing the back key is blocked by not passing
 * it to the default handling.
 */
package com.valtarix.moa;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

/**
 *MOA 重新登录页面
 */
public class MOAReloginActivity extends BaseActivity {
    private Button positiveBtn;
    private Button negativeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moa_relogin_layout);
        initButtons();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch rather
        // than the first one.
        setIntent(intent);
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    @Override
    protected boolean needTransparentBg() {
        return true;
    }

    private void initButtons(){
        positiveBtn = (Button)findViewById(R.id.custom_prompt_dialog_positive_btn);
        positiveBtn.setOnClickListener(new ReloginClickListener(this));

        negativeBtn = (Button)findViewById(R.id.custom_prompt_dialog_negative_btn);
        negativeBtn.setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returns without calling super, so the default back handling on key release is
                // skipped and the screen stays open.
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
