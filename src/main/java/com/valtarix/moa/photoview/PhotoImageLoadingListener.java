/*
 * Keeps a page's progress views in step with the image loader and forwards results to the
 * fragment's load callback. Loading start shows the progress text and bar, and failure, completion
 * or cancellation hides them again. Success hands the image URI, parsed into a Uri, to the
 * callback, and failure notifies it. When the callback is null, only the views change.
 * ProgressUpdateListener2 updates the percentage in between.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoImageLoadingListener implements ImageLoadingListener {
    /**
     * Optional; each use is guarded by a null check.
     */
    final PhotoFragment.PhotoLoadCallback callback;
    final PhotoFragment.PhotoPagerAdapter adapter;
    final PhotoFragment.PhotoPagerAdapter.PageViewHolder holder;

    PhotoImageLoadingListener(PhotoFragment.PhotoPagerAdapter photoPagerAdapter, PhotoFragment.PhotoPagerAdapter.PageViewHolder pageViewHolder, PhotoFragment.PhotoLoadCallback photoLoadCallback) {
        this.adapter = photoPagerAdapter;
        this.holder = pageViewHolder;
        this.callback = photoLoadCallback;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The text reads 0% until progress updates arrive.
        this.holder.progressText.setVisibility(View.VISIBLE);
        this.holder.progressBar.setVisibility(View.VISIBLE);
        this.holder.progressText.setText("0%");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The progress views are hidden whether or not a callback is set.
        if (this.callback != null) {
            this.callback.onLoadFailed();
        }
        this.holder.progressText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.callback != null) {
            // The loader reports the URI as a string, so it is parsed back into an android Uri for
            // the callback.
            this.callback.onLoadSuccess(Uri.parse(imageUri));
        }
        this.holder.progressText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation does not notify the callback, unlike failure and completion.
        this.holder.progressText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }
}
