/*
 * Toggles the preview screen between fullscreen and normal on each tap on the photo. It flips the
 * activity's fullscreen flag and hides or shows the toolbar and bottom bar to match.
 */
package com.valtarix.moa.photoview;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

class PreviewTapListener implements PhotoViewAttacher.ViewTapListener {
    final PicturePreviewActivity.PreviewHelper owner;

    PreviewTapListener(PicturePreviewActivity.PreviewHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        owner.activity.fullscreen = !owner.activity.fullscreen;
        if (owner.activity.fullscreen) {
            // Before Jelly Bean the window flag is used; from Jelly Bean on, the decor view's
            // system UI visibility flags are set instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                owner.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            // INVISIBLE rather than GONE keeps the bars' space in the layout, so the photo does
            // not shift when they hide.
            owner.activity.toolbar.setVisibility(View.INVISIBLE);
            owner.activity.bottomBar.setVisibility(View.INVISIBLE);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                owner.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // SYSTEM_UI_FLAG_VISIBLE clears the fullscreen flag set by the previous tap.
                owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            owner.activity.toolbar.setVisibility(View.VISIBLE);
            owner.activity.bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
