/*
 * Shows download progress on a photo page as a whole percentage, and hides the progress views once
 * the current count reaches the total.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class ProgressUpdateListener2 implements ImageLoadingProgressListener {
    final PhotoFragment.PhotoPagerAdapter adapter;
    final PhotoFragment.PhotoPagerAdapter.PageViewHolder holder;

    ProgressUpdateListener2(PhotoFragment.PhotoPagerAdapter photoPagerAdapter, PhotoFragment.PhotoPagerAdapter.PageViewHolder pageViewHolder) {
        this.adapter = photoPagerAdapter;
        this.holder = pageViewHolder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Integer arithmetic truncates: current 512 of total 2048 gives 512*100/2048 = 25%.
        // Multiplying before dividing keeps partial progress from collapsing to 0.
        this.holder.progressText.setText(current * 100 / total + "%");
        if (current == total) {
            this.holder.progressText.setVisibility(View.GONE);
            this.holder.progressBar.setVisibility(View.GONE);
            return;
        }
        this.holder.progressText.setVisibility(View.VISIBLE);
        this.holder.progressBar.setVisibility(View.VISIBLE);
    }
}
