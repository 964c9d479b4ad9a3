package com.valtarix.moa.personal.settings;

import android.view.View;

/**
 * Save button on the crop screen: hands off to the activity's crop step.
 */
class CropSaveListener implements View.OnClickListener {
    final CropPictureActivity activity;

    CropSaveListener(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dispatchCrop();
    }
}
