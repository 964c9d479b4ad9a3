/*
 * Grid that sizes itself to fit all its rows, so inside another scrolling container it shows every
 * item without scrolling on its own.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView{
	 public NoScrollGridView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public NoScrollGridView(Context context) {
	        super(context);
	    }
	    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {    
	        super(context, attrs, defStyle);    
	    }   
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 使用一个很大的 AT_MOST 高度，让所有行都被测量显示
         */
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The mode takes the top two bits of a measure spec, so MAX_VALUE >> 2 is about the
        // largest size that fits; AT_MOST lets the grid report its full content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
