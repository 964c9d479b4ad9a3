package com.valtarix.moa.photoview;

import android.view.View;

import com.nostra13.universalimageloader.core.d.b;

/**
 * Progress updates are received but ignored; the body is empty.
 */
class PortraitProgressListener implements b {
    final PortraitPictureActivity activity;

    PortraitProgressListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view, int current, int total) {
    }
}
