/*
 * Opens the InputView's panel on click, using the panel type and data the view holds at that
 * moment and passing the clicked view along.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final InputView inputView;

    MenuClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        this.inputView.showPanel(v, this.inputView.panelType, this.inputView.panelData);
    }
}
