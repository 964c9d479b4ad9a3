/*
 * Chooses which InputView handler receives each click from the view's current service mode, using
 * the same routing as CustomServiceAltClickListener.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;

import io.rong.imlib.model.CustomServiceMode;

class CustomServiceClickListener implements View.OnClickListener {
    final InputView inputView;

    CustomServiceClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        // In robot-first mode a missing click listener drops the click, and the panel is not
        // opened instead.
        if (this.inputView.serviceMode != null && this.inputView.serviceMode.equals(CustomServiceMode.CUSTOM_SERVICE_MODE_ROBOT_FIRST)) {
            if (this.inputView.clickListener != null) {
                this.inputView.clickListener.onClick(v);
            }
        } else if (this.inputView.serviceListener != null) {
            this.inputView.serviceListener.onServiceClick(v);
        } else {
            // Reached when the mode is not robot-first or is null, and no service listener is set.
            this.inputView.showPanel(v, this.inputView.panelType, this.inputView.panelData);
        }
    }
}
