/*
 * Toggles selection of the current preview picture, keeping its PicItem flag and the counter in
 * step with the checkbox.
 */
package com.valtarix.moa.photoview;

import android.view.View;
import android.widget.Toast;

class SelectCheckClickListener implements View.OnClickListener {
    final PicturePreviewActivity activity;

    SelectCheckClickListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Checking another picture is refused with a toast once maxCount pictures are selected;
        // unchecking is always allowed.
        if (!activity.selectBox.isChecked() && activity.countSelected() == activity.maxCount) {
            Toast.makeText(activity, "您最多只能选择" + activity.maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.selectBox.setChecked(!activity.selectBox.isChecked());
        activity.picItems.get(activity.index).selected = activity.selectBox.isChecked();
        activity.updateCount();
    }
}
