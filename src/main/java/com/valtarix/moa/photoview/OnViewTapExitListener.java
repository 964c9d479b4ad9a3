/*
 * Closes the hosting activity when the user taps inside the photo view. Taps outside the image do
 * nothing.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class OnViewTapExitListener implements PhotoViewAttacher.PhotoTapListener {
    final PhotoFragment.PhotoPagerAdapter adapter;

    OnViewTapExitListener(PhotoFragment.PhotoPagerAdapter photoPagerAdapter) {
        this.adapter = photoPagerAdapter;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        this.adapter.fragment.getActivity().finish();
    }

    @Override
    public void onOutsideTap() {
    }
}
