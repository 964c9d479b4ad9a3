/*
 * Builds a full-width dialog whose vertical list of text rows is filled by setItems. Tapping a row
 * reports that item's value to a listener, and tapping the dialog's root view dismisses it. The
 * constructor reads the default display and calls initView, which inflates the layout and creates
 * the Dialog. setItems, setCancelable, setCanceledOnTouchOutside and show then all act on that one
 * Dialog and content layout. Each setItems call appends rows to those already added rather than
 * replacing them.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.moa.R;

import java.util.List;

public class ActionSheetDialog {
	private Context context;
	/**
	 * Created in initView; the builder methods, show and the root's click listener all act on this
	 * instance.
	 */
	Dialog dialog;
	private LinearLayout contentLayout;
	private ScrollView scrollView;
	private Display display;
	private List<ActionSheetItem> items;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		initView();
	}

	public ActionSheetDialog initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.array_dialog_layout, null);

		// Makes the root at least as wide as the display, so the sheet spans the screen.
		view.setMinimumWidth(display.getWidth());
		
		// Rows have their own click listeners, so this one fires only for taps on the root outside
		// the rows.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		scrollView = (ScrollView) view.findViewById(R.id.array_dialog_scrollview);
		contentLayout = (LinearLayout) view.findViewById(R.id.array_dialog_ll);

		dialog = new Dialog(context, R.style.bottomSheetDialogStyle);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		// The window is centered rather than bottom-aligned.
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(dialogWindow.getAttributes());
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}
	
	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void setItems(List<ActionSheetItem> items,
			final OnItemClickListener clickListener) {
		this.items = items;
		// A null or empty list adds no rows, but it is still stored in items.
		if (items == null || items.size() <= 0) {
			return;
		}

		int len = items.size();
		// i runs from 1 to len so the first and last rows can be picked out for their backgrounds.
		// With three items, row 1 gets the top selector, row 2 the middle one, and row 3 the
		// bottom one with its divider hidden. A single item gets the single selector and no
		// divider.
		for (int i = 1; i <= len; i++) {
			final ActionSheetItem arrayItem = items.get(i - 1);
			String strItem = arrayItem.text;
			View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog_item, null, false);
			TextView textView = (TextView) view.findViewById(R.id.bottom_sheet_dialog_item);
			View divider = view.findViewById(R.id.bottom_sheet_dialog_divider);
			if (len == 1) {
				view.setBackgroundResource(R.drawable.bottom_sheetdialog_single_selector);
				divider.setVisibility(View.GONE);
			} else {
				if (i == 1) {
					view.setBackgroundResource(R.drawable.bottom_sheetdialog_top_selector);
					divider.setVisibility(View.VISIBLE);
				} else if (i < len) {
					view.setBackgroundResource(R.drawable.bottom_sheetdialog_middle_selector);
					divider.setVisibility(View.VISIBLE);
				} else {
					view.setBackgroundResource(R.drawable.bottom_sheetdialog_bottom_selector);
					divider.setVisibility(View.GONE);
				}
			}
			textView.setText(strItem);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the item's value field, not its index in the list.
					clickListener.onItemClick(arrayItem.value);
				}
			});
			contentLayout.addView(view);
		}
	}

	public void show() {
		dialog.show();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Pairs the text shown on a row with the int passed to the click listener when that row is
	 * tapped.
	 */
	public static class ActionSheetItem<T> {
		public String text;
		int value;

		public ActionSheetItem(String valueStr, int value) {
			this.text = valueStr;
			this.value = value;
		}
	}
}
