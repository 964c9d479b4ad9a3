package com.valtarix.moa;

import android.view.View;

/**
 * The title bar's left button: hands the click to the screen (by default it closes).
 */
class HeaderLeftClickListener implements View.OnClickListener {
    final BaseActivity activity;

    HeaderLeftClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onHeaderLeftClick();
    }
}
