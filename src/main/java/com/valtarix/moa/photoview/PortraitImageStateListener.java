package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.d.a;

class PortraitImageStateListener implements a {
    final PortraitPictureActivity activity;

    PortraitImageStateListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
        // The indicators show only for the url the activity currently expects, and only when
        // access$6100 returns false for it.
        if (imageUri.equals(this.activity.imageUrl) && !PortraitPictureActivity.access$6100(this.activity, imageUri)) {
            this.activity.textView.setVisibility(View.VISIBLE);
            this.activity.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(String imageUri, View view, FailReason failReason) {
        // Clearing imageUrl means the equals check above fails until a new url is stored.
        this.activity.imageUrl = null;
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
        // The loaded uri becomes imageUrl, so later callbacks for it match.
        this.activity.imageUrl = imageUri;
    }

    @Override
    public void b(String imageUri, View view) {
        this.activity.textView.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.GONE);
    }
}
