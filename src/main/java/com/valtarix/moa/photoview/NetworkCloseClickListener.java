/*
 * Closes the network preview activity on click. Calling overridePendingTransition(0, 0) right
 * after finish turns off the exit animation.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class NetworkCloseClickListener implements View.OnClickListener {
    final NetworkPicturePreviewActivity activity;

    NetworkCloseClickListener(NetworkPicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
    }
}
