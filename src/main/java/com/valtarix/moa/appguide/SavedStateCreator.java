/*
 * Parcelable creator callbacks that rebuild a pager SavedState from a Parcel using the given class
 * loader, and that allocate typed arrays of it.
 */
package com.valtarix.moa.appguide;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks<ViewPager.SavedState> {
	@Override
	public ViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return createState(in, loader);
	}

	@Override
	public ViewPager.SavedState[] newArray(int size) {
		return createArray(size);
	}

	public ViewPager.SavedState createState(Parcel in, ClassLoader loader) {
		// The loader is passed through, so saved adapter state can be unparcelled with the app's
		// classes.
		return new ViewPager.SavedState(in, loader);
	}

	public ViewPager.SavedState[] createArray(int size) {
		return new ViewPager.SavedState[size];
	}
}
