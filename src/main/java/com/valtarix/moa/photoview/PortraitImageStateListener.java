/*
 * Shows and hides the portrait activity's progress text and view around an image load. It also
 * records in imageUrl which url loaded last: a success stores it, a failure clears it to null, and
 * a cancel leaves it unchanged.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PortraitImageStateListener implements ImageLoadingListener {
    final PortraitPictureActivity activity;

    PortraitImageStateListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The indicators show only for the url the activity currently expects, and only when
        // isCachedFile returns false for it.
        if (imageUri.equals(this.activity.imageUrl) && !this.activity.isCachedFile(imageUri)) {
            this.activity.textView.setVisibility(View.VISIBLE);
            this.activity.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // After this, onLoadingStarted's equals check fails for every uri until a load completes,
        // so the indicators stay hidden.
        this.activity.imageUrl = null;
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
        // Set after completion, making this uri the one onLoadingStarted compares against for the
        // next load.
        this.activity.imageUrl = imageUri;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
    }
}
