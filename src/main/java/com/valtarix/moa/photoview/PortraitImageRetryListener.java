/*
 * Starts a follow-up image load in the portrait activity when an earlier load completes or fails,
 * passing the ImageViewAware given at construction.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The failure and completion callbacks both pass retryTask to the activity; the other
 * two callbacks are empty.
 */
class PortraitImageRetryListener implements ImageLoadingListener {
    final PortraitPictureActivity activity;
    /**
     * Handed unchanged to PortraitPictureActivity.loadImage on each call, so every follow-up
     * targets the same view wrapper.
     */
    final ImageViewAware retryTask;

    PortraitImageRetryListener(PortraitPictureActivity activity, ImageViewAware retryTask) {
        this.activity = activity;
        this.retryTask = retryTask;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failure still triggers loadImage, so the follow-up runs after either outcome; a cancel
        // triggers nothing.
        this.activity.loadImage(this.retryTask);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.activity.loadImage(this.retryTask);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
