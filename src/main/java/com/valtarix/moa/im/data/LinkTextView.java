/*
 * A TextView whose touch handling is the stock behaviour but which reports no focusable content
 * from hasFocusable, whatever children or spans it holds.
 */
package com.valtarix.moa.im.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {

	public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkTextView(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

    /** 始终报告不含可获取焦点的内容 */
    @Override
    public boolean hasFocusable(){
       return false;
    }

}
