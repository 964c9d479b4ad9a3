package com.valtarix.moa.personal.settings;

import android.view.View;

/**
 * Cancel button on the crop screen: closes it without cropping or uploading.
 */
class CropCancelListener implements View.OnClickListener {
    final CropPictureActivity activity;

    CropCancelListener(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
