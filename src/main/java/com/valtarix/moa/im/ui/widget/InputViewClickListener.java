/*
 * Forwards a click to the InputView's generic click listener, read at click time. When none is
 * set, the click is ignored.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;

class InputViewClickListener implements View.OnClickListener {

    final InputView inputView;

    InputViewClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        if (this.inputView.clickListener != null) {
            this.inputView.clickListener.onClick(v);
        }
    }
}
