/*
 * Drives one pager page's percent text and progress bar from the image loader's lifecycle
 * callbacks. The indicators are shown at 0% when loading starts and hidden on failure, completion
 * or cancel. NetworkProgressListener updates the same holder's percentage in between.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class NetworkImageStateListener implements ImageLoadingListener {
    final NetworkPicturePreviewActivity.NetworkPagerAdapter adapter;
    final NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder;

    NetworkImageStateListener(NetworkPicturePreviewActivity.NetworkPagerAdapter adapter, NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Indicators restart from 0% each time a load starts; the other three callbacks all hide
        // them.
        this.holder.percentText.setVisibility(View.VISIBLE);
        this.holder.progressBar.setVisibility(View.VISIBLE);
        this.holder.percentText.setText("0%");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only the indicators are hidden on failure; this listener never touches the page's image
        // view.
        this.holder.percentText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.holder.percentText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        this.holder.percentText.setVisibility(View.GONE);
        this.holder.progressBar.setVisibility(View.GONE);
    }
}
