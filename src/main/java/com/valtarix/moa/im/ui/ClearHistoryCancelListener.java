/*
 * Negative-button callback for the clear-history prompt; its onClick body is empty, so cancelling
 * deletes nothing.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.widget.CustomPromptDialog;

class ClearHistoryCancelListener implements CustomPromptDialog.ButtonCallback {
    final ClearHistoryClickListener clickListener;

    ClearHistoryCancelListener(ClearHistoryClickListener clearHistoryClickListener) {
        this.clickListener = clearHistoryClickListener;
    }

    @Override
    public void onClick() {
    }
}
