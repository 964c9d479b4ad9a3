/*
 * Supplies a wheel widget with one row per integer from minValue to maxValue. Each row is inflated
 * from a shared picker layout, or reused, and shows the formatted number followed by the current
 * label. Observers registered through the adapter are told when the label changes.
 */
package com.valtarix.moa.widget.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.widget.wheelview.adapter.WheelAdapter;

/**
 * Rows for the numbers min..max, each formatted with format (e.g. "%02d") and followed by the label
 * (e.g. " 时").
 */
public class NumberWheelAdapter implements WheelAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	/**
	 * Starts empty, so rows show only the number until setLabel is called.
	 */
	private String label = "";
	private final DataSetObservable observable = new DataSetObservable();

	public NumberWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
		// Registered observers, such as the wheel showing these rows, are told to redraw so every
		// row picks up the new suffix.
		observable.notifyChanged();
	}

	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null rather than a number outside min..max.
		if (index < 0 || index >= getItemCount()) {
			return null;
		}
		// For example, with minValue 0, maxValue 23 and format "%02d", index 5 gives value 5 and
		// the text "05".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemCount() {
		// Both ends are inclusive, so 0..23 gives 24 rows; if maxValue is below minValue the count
		// is zero or negative and every index fails the range checks.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemCount()) {
			return null;
		}
		if (convertView == null) {
			// Inflated without attaching to parent; the wheel owns placement, and a passed-in
			// convertView is reused as is.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_date_and_time_picker, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_date)).setText(getItemText(index) + label);
		return convertView;
	}

	@Override
	public View getEmptyItemView(View convertView, ViewGroup parent) {
		// No filler view is supplied for empty positions.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
