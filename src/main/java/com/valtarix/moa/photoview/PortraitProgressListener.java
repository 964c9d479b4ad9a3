/*
 * Progress listener for portrait image loads; its update method does nothing, so passing it to a
 * load leaves the indicators as they are.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class PortraitProgressListener implements ImageLoadingProgressListener {
    final PortraitPictureActivity activity;

    PortraitProgressListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
