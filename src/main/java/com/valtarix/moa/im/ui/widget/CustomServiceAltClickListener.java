/*
 * Sends each click to one InputView handler chosen by the view's service mode, read at click time.
 * Robot-first mode goes only to the generic click listener. Any other mode goes to the service
 * listener if one is set, and otherwise opens the panel.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;

import io.rong.imlib.model.CustomServiceMode;

class CustomServiceAltClickListener implements View.OnClickListener {
    final InputView inputView;

    CustomServiceAltClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        // A null mode skips the equals call and falls through to the service-listener branch.
        if (this.inputView.serviceMode != null && this.inputView.serviceMode.equals(CustomServiceMode.CUSTOM_SERVICE_MODE_ROBOT_FIRST)) {
            if (this.inputView.clickListener != null) {
                this.inputView.clickListener.onClick(v);
            }
        } else if (this.inputView.serviceListener != null) {
            this.inputView.serviceListener.onServiceClick(v);
        } else {
            this.inputView.showPanel(v, this.inputView.panelType, this.inputView.panelData);
        }
    }
}
