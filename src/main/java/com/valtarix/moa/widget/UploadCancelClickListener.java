/*
 * Cancel-icon handler for UploadProgressDialog: it runs the cancel callback if one is set, then
 * dismisses the dialog.
 */
package com.valtarix.moa.widget;

import android.view.View;

class UploadCancelClickListener implements View.OnClickListener {
    final UploadProgressDialog owner;

    UploadCancelClickListener(UploadProgressDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.cancelCallback != null) {
            owner.cancelCallback.onCancel();
        }
        owner.dismiss();
    }
}
