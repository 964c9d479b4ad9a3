package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.c.b;
import com.nostra13.universalimageloader.core.d.a;

/**
 * The overloads taking a FailReason and a Bitmap both pass retryTask to the activity; the other
 * two callbacks are empty.
 */
class PortraitImageRetryListener implements a {
    final PortraitPictureActivity activity;
    final b retryTask;

    PortraitImageRetryListener(PortraitPictureActivity activity, b retryTask) {
        this.activity = activity;
        this.retryTask = retryTask;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, FailReason failReason) {
        // The same call is made on failure as on success.
        PortraitPictureActivity.access$6000(this.activity, this.retryTask);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        PortraitPictureActivity.access$6000(this.activity, this.retryTask);
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
