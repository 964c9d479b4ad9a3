/*
 * Shows a count as white, centered text on a rounded, colored background. It hides itself when its
 * text is "0" or null, as long as hiding is enabled. The setText override is the one place where
 * visibility is decided, and setCount and setHideWhenZero both route through it. init sets the
 * count to 0, so a new badge starts hidden.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private boolean hideWhenZero;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 16842884);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This is assigned after super(), so any setText the TextView constructor runs sees the
        // default false and leaves the view visible.
        this.hideWhenZero = true;
        init();
    }

    private void init() {
        // Replaces the layout params whenever they are not FrameLayout params, which includes
        // null.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        }
        setTextColor(Color.WHITE);
        setPadding(dpToPx(5.0f), 0, dpToPx(5.0f), dpToPx(0.5f));
        setBadgeBackground(8, Color.parseColor("#ff4646"));
        setGravity(Gravity.CENTER);
        setHideWhenZero(true);
        setCount(0);
    }

    public void setBadgeBackground(int cornerRadiusDip, int color) {
        int r = dpToPx((float) cornerRadiusDip);
        // RoundRectShape takes an x and a y radius per corner, so eight equal values round all
        // four corners. 8 dip at density 2.0 becomes 16 px.
        float[] outerR = new float[]{(float) r, (float) r, (float) r, (float) r, (float) r, (float) r, (float) r, (float) r};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        setBackgroundDrawable(drawable);
    }

    public boolean isHideWhenZero() {
        return this.hideWhenZero;
    }

    public void setHideWhenZero(boolean hideWhenZero) {
        this.hideWhenZero = hideWhenZero;
        // Re-applies the current text so that visibility follows the new flag at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText passes through here, so setCount and plain setText both update visibility.
        if (isHideWhenZero() && (text == null || text.toString().equalsIgnoreCase("0"))) {
            // Only null or exactly "0" hides the badge. Empty text is neither, so it keeps the
            // badge visible.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        super.setText(text, type);
    }

    public void setCount(int count) {
        setText(String.valueOf(count));
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. 5 dp at density 1.5 is 7.5,
        // which becomes 8 px.
        return (int) ((getContext().getResources().getDisplayMetrics().density * dp) + 0.5f);
    }
}
