/*
 * Toggles the original-image checkbox on the preview screen.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class OriginalCheckClickListener implements View.OnClickListener {
    final PicturePreviewActivity activity;

    OriginalCheckClickListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.originalBox.setChecked(!activity.originalBox.isChecked());
        // Turning it on while nothing is selected also toggles the current picture's selection, so
        // choosing original with an empty selection picks the visible image; updateCount then
        // refreshes the counter.
        if (activity.originalBox.isChecked() && activity.countSelected() == 0) {
            activity.selectBox.setChecked(!activity.selectBox.isChecked());
            activity.picItems.get(activity.index).selected = activity.selectBox.isChecked();
            activity.updateCount();
        }
    }
}
