/*
 * Updates a pager page's percentage text as ImageLoader reports download progress. It hides the
 * progress views when current reaches total and shows them otherwise.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class ProgressUpdateListener implements ImageLoadingProgressListener {
    final PicturePagerActivity.PagerAdapter owner;
    final PicturePagerActivity.PagerAdapter.PageHolder holder;

    ProgressUpdateListener(PicturePagerActivity.PagerAdapter owner, PicturePagerActivity.PagerAdapter.PageHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Integer math truncates: 512 of 2048 shows "25%", and 1023 of 1024 shows "99%".
        holder.progressText.setText((current * 100 / total) + "%");
        if (current == total) {
            holder.progressText.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
        }
    }
}
