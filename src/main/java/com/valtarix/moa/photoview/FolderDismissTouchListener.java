/*
 * Hides the folder popup when a touch ends while the popup is visible.
 */
package com.valtarix.moa.photoview;

import android.view.MotionEvent;
import android.view.View;

class FolderDismissTouchListener implements View.OnTouchListener {
    final PictureSelectorActivity activity;

    FolderDismissTouchListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP &&
                activity.folderPopup.getVisibility() == View.VISIBLE) {
            activity.folderPopup.setVisibility(View.GONE);
        }
        // Returning true consumes every event, so the view's own touch handling never runs,
        // whether or not the popup was visible.
        return true;
    }
}
