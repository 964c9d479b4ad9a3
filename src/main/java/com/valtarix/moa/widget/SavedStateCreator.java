/*
 * Parcelable.Creator that rebuilds PagerSlidingTabStrip.SavedState objects from a parcel through
 * its Parcel constructor.
 */
package com.valtarix.moa.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PagerSlidingTabStrip's saved state from a parcel.
 */
class SavedStateCreator implements Parcelable.Creator<PagerSlidingTabStrip.SavedState> {
    @Override
    public PagerSlidingTabStrip.SavedState createFromParcel(Parcel in) {
        return new PagerSlidingTabStrip.SavedState(in);
    }

    @Override
    public PagerSlidingTabStrip.SavedState[] newArray(int size) {
        // Creates an empty array of the requested size. Parcel fills it.
        return new PagerSlidingTabStrip.SavedState[size];
    }
}
