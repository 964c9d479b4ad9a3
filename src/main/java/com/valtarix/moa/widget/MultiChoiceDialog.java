/*
 * Shows a dialog at the bottom of the screen, half the screen high and as wide as the screen,
 * listing the given items with a check icon on each selected one. Tapping a row flips that item's
 * selected flag in the shared items list. MultiChoiceOkListener later reads those flags to report
 * the selected items, while MultiChoiceCancelListener just dismisses. The constructor builds
 * everything, so show can be called right away.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.moa.R;

import java.util.ArrayList;

public class MultiChoiceDialog {
	private Context context;
	Dialog dialog;
	private Display display;
	private RecyclerView recyclerView;
	/**
	 * items and listener are package-visible so MultiChoiceOkListener can read them. The adapter
	 * changes selected flags in place, so the caller's list keeps any taps even after a cancel.
	 */
	ArrayList<ChoiceItem> items;
	OnChoiceConfirmListener listener;

	public MultiChoiceDialog(Context context, OnChoiceConfirmListener listener, ArrayList<ChoiceItem> items) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		initView();
	}

	private MultiChoiceDialog initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.multi_choice_dialog_layout, null);

		// Makes the content at least as wide as the display.
		view.setMinimumWidth(display.getWidth());

		TextView canceltv = (TextView) view.findViewById(R.id.tv_choice_dialog_cancel);
		canceltv.setOnClickListener(new MultiChoiceCancelListener(this));
		TextView oktv = (TextView) view.findViewById(R.id.tv_choice_dialog_ok);
		oktv.setOnClickListener(new MultiChoiceOkListener(this));
		recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerview_choice_dialog);
		recyclerView.setAdapter(new ChoiceAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		dialog = new Dialog(context, R.style.bottomSheetDialogStyle);
		dialog.setContentView(view);
		// Back press and taps outside close the dialog without reporting any choice.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.bottomSheetDialogAnimation);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		// Screen size comes from JarEnv's static fields, cast to int. A screen height of 1920
		// gives a window 960 high.
		int height = (int) JarEnv.sScreenHeight;
		int width = (int) JarEnv.sScreenWidth;
		lp.height = height / 2 ; // 高度
		lp.width = width; // 宽度
		dialogWindow.setAttributes(lp);
		return this;
	}

	public void show() {
		dialog.show();
	}
	
	/**
	 * name is the row text, and selected drives both the check icon and whether OK reports the
	 * item.
	 */
	public static class ChoiceItem {
		public String name;
		public String id;
		public boolean selected;
	}
	
	public interface OnChoiceConfirmListener{
		public void onConfirm(ArrayList<ChoiceItem> selected);
	}
	
	class ChoiceAdapter extends RecyclerView.Adapter{
	    
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_multi_choice_dialog, viewGroup, false);
			return new ChoiceViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			((ChoiceViewHolder)holder).titleText.setText(items.get(position).name);
			// The icon is set in both branches because holders are reused across positions.
			if(items.get(position).selected) {
				((ChoiceViewHolder)holder).checkIcon.setVisibility(View.VISIBLE);
			}else {
				((ChoiceViewHolder)holder).checkIcon.setVisibility(View.GONE);
			}
			// The listener keeps the position it was bound with and updates the icon directly,
			// without notifying the adapter.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					items.get(position).selected = !items.get(position).selected;
					if (items.get(position).selected) {
						((ChoiceViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
					} else {
						((ChoiceViewHolder) holder).checkIcon.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list shows no rows.
			if(items != null) {
				return items.size();
			}else {
				return 0;
			}
		}
		
		class ChoiceViewHolder extends RecyclerView.ViewHolder {
			TextView titleText;
			ImageView checkIcon;

			public ChoiceViewHolder(View itemView) {
				super(itemView);
				titleText = ((TextView) itemView.findViewById(R.id.tv_multi_choice_text));
				checkIcon = ((ImageView) itemView.findViewById(R.id.img_multi_choice_icon));
			}
		
		}

	}
}
