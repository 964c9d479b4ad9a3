/*
 * Negative-button handler for ShareDialog: it hides the soft keyboard, passes the typed extra
 * message to the negative callback if one is set, then dismisses the dialog.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.moa.config.AppConfig;

class ShareCancelClickListener implements View.OnClickListener {
    final ShareDialog owner;

    ShareCancelClickListener(ShareDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) AppConfig.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the edit field's window token; extraMsgEdit is assigned in
        // onCreate, which has already run by the time this button exists.
        imm.hideSoftInputFromWindow(owner.extraMsgEdit.getWindowToken(), 0);
        if (owner.negativeCallback != null) {
            owner.negativeCallback.onShare(owner.extraMsgEdit.getText().toString());
        }
        owner.dismiss();
    }
}
