/*
 * Closes the picture selector without setting any result when the cancel control is clicked.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PictureSelectorActivity activity;

    CancelClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
