/*
 * Positive-button handler for ShareDialog: it hides the soft keyboard, passes the typed extra
 * message to the positive callback if one is set, then dismisses the dialog.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.moa.config.AppConfig;

class ShareConfirmClickListener implements View.OnClickListener {
    final ShareDialog owner;

    ShareConfirmClickListener(ShareDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) AppConfig.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.extraMsgEdit.getWindowToken(), 0);
        // The comment is the edit field's text at the moment of the tap, and is empty if nothing
        // was typed.
        if (owner.positiveCallback != null) {
            owner.positiveCallback.onShare(owner.extraMsgEdit.getText().toString());
        }
        owner.dismiss();
    }
}
