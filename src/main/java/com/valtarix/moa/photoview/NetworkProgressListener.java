/*
 * Updates a page's percent text while its network image downloads, and hides the indicators once
 * current reaches total.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class NetworkProgressListener implements ImageLoadingProgressListener {
    final NetworkPicturePreviewActivity.NetworkPagerAdapter adapter;
    final NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder;

    NetworkProgressListener(NetworkPicturePreviewActivity.NetworkPagerAdapter adapter, NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Integer percent, rounded down: current 512 of total 2048 gives 51200 / 2048 = 25%.
        this.holder.percentText.setText(current * 100 / total + "%");
        // Equality marks the end of the download; any earlier update shows both views again, even
        // after they were hidden.
        if (current == total) {
            this.holder.percentText.setVisibility(View.GONE);
            this.holder.progressBar.setVisibility(View.GONE);
        } else {
            this.holder.percentText.setVisibility(View.VISIBLE);
            this.holder.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
