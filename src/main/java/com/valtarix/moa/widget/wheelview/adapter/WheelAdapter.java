/*
 * Supplies a WheelView's item count and row views, and lets the wheel observe changes so it can
 * rebuild its cached rows.
 */
package com.valtarix.moa.widget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The rows of a WheelView.
 */
public interface WheelAdapter {
	/**
	 * With 0 items the wheel draws no rows and ignores touches.
	 */
	int getItemCount();

	/**
	 * The row for item index; convertView is an earlier row of this index to reuse, or null.
	 */
	View getItemView(int index, View convertView, ViewGroup parent);

	/**
	 * The row shown past either end of a wheel that does not wrap round; null leaves it blank.
	 */
	View getEmptyItemView(View convertView, ViewGroup parent);

	/**
	 * WheelView registers here to drop its cached rows and row height whenever the data changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
