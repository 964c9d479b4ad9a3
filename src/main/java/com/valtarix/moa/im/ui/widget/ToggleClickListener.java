/*
 * On click, asks the InputView to show its panel with the type and data current at that time, the
 * same as MenuClickListener.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final InputView inputView;

    ToggleClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        this.inputView.showPanel(v, this.inputView.panelType, this.inputView.panelData);
    }
}
