/*
 * Shows and hides a pager page's progress indicator around an ImageLoader load. The text and
 * progress view appear at "0%" when loading starts. Both are hidden when the load completes, fails
 * or is cancelled, so each way a load can end clears the indicator.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ProgressLoadListener implements ImageLoadingListener {
    final PicturePagerActivity.PagerAdapter owner;
    /**
     * The page's view holder, whose progress text and progress view this listener drives; owner is
     * only stored.
     */
    final PicturePagerActivity.PagerAdapter.PageHolder holder;

    ProgressLoadListener(PicturePagerActivity.PagerAdapter owner, PicturePagerActivity.PagerAdapter.PageHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressText.setText("0%");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressText.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressText.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressText.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
    }
}
