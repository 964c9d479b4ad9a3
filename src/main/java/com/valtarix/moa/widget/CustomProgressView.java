/*
 * A spinner that draws its icon stretched to the view and rotated about the center in 30-degree
 * steps. It advances one step every 50 ms, counted from construction. Each draw schedules another
 * invalidate 50 ms later, so the animation continues for as long as the view keeps being drawn.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valtarix.moa.R;

public class CustomProgressView extends View {
    private Drawable icon;
    private long startTime;

    public CustomProgressView(Context context) {
        super(context);
        this.icon = getResources().getDrawable(R.drawable.custom_progress_icon);
        this.startTime = System.currentTimeMillis();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int resid = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressView).getResourceId(0, R.drawable.custom_progress_icon);
        this.icon = getResources().getDrawable(resid);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 730 ms after start there have been 14 steps, and 14 mod 12 is 2, giving a rotation of
        // 60 degrees. Twelve steps make a full turn every 600 ms.
        int index = ((int) ((System.currentTimeMillis() - this.startTime) / 50)) % 12;
        // save and restore keep the rotation from affecting anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.rotate(((float) index) * 30.0f, (float) (getWidth() / 2), (float) (getHeight() / 2));
        if (this.icon != null) {
            this.icon.setBounds(0, 0, getWidth(), getHeight());
            this.icon.draw(canvas);
        }
        canvas.restore();
        postDelayed(new Runnable() {
            public void run() {
                CustomProgressView.this.invalidate();
            }
        }, 50);
    }
}
