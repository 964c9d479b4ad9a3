/*
 * Frame layout that stores a background resource instead of drawing it. setBackgroundResource
 * loads the drawable, keeps it for getSavedBackground, then clears the background and all padding.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RCMessageFrameLayout extends FrameLayout {

    private Drawable savedBackground;

    public RCMessageFrameLayout(Context context) {
        super(context);
    }


    public RCMessageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RCMessageFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        savedBackground = getBackground();
        // Clearing the drawable shows no background; padding is zeroed afterwards because setting
        // a background can apply the drawable's own padding to the view.
        setBackgroundDrawable(null);
        setPadding(0, 0, 0, 0);
    }


    public Drawable getSavedBackground() {
        return savedBackground;
    }
}
