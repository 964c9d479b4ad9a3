/*
 * Shows a drop-down popup with two rows. One row is handled by CreateGroupClickListener and the
 * other by CustomServiceClickListener, and each listener starts an activity and then closes this
 * popup. toggle opens the popup under an anchor view, or dismisses it if it is already showing.
 */
package com.valtarix.moa.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valtarix.moa.R;

public class AddPopupWindow extends PopupWindow{

	@SuppressLint("InflateParams")
	public AddPopupWindow(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View contentView = inflater.inflate(R.layout.popupwindow_add, null);
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a touch outside the popup closes it instead of
		// reaching the views below.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimationPreview);

		RelativeLayout createGroup = (RelativeLayout)contentView.findViewById(R.id.rl_popwindow_creategroup);
		RelativeLayout customService = (RelativeLayout)contentView.findViewById(R.id.rl_popwindow_customservice);
		// Both listeners get this popup so they can dismiss it after starting their activity.
		createGroup.setOnClickListener(new CreateGroupClickListener(AddPopupWindow.this, activity));
		customService.setOnClickListener(new CustomServiceClickListener(AddPopupWindow.this, activity));
	}

	public void toggle(View v){
		if(!isShowing()){
			// Anchored at the anchor view's bottom-left corner with no offset.
			showAsDropDown(v, 0, 0);
		}else{
			dismiss();
		}
	}
}
