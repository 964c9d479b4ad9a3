/*
 * Parcelable creator, as Android requires for unparcelling: it rebuilds picker items through
 * PicItem's Parcel constructor and allocates typed arrays of the requested size.
 */
package com.valtarix.moa.photoview;

import android.os.Parcel;
import android.os.Parcelable;

final class PicItemCreator implements Parcelable.Creator<PictureSelectorActivity.PicItem> {

    @Override
    public PictureSelectorActivity.PicItem createFromParcel(Parcel source) {
        return new PictureSelectorActivity.PicItem(source);
    }

    @Override
    public PictureSelectorActivity.PicItem[] newArray(int size) {
        return new PictureSelectorActivity.PicItem[size];
    }

}
