/*
 * Draws a full background ring and, on top of it, an arc whose sweep is progress/max of a full
 * turn, starting at the top and running clockwise. setProgress stores the value and triggers a
 * redraw.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final RectF arcBounds;
    private final Paint backgroundPaint;

    private final Context context;
    private final int gap = 2;
    private int max = 100;
    private int progress = 30;
    private final Paint progressPaint;
    private final int strokeWidth = 8;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.arcBounds = new RectF();

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(-3881788);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStrokeWidth(4.0f);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint = new Paint();
        this.progressPaint.setColor(-15500329);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(8.0f);
        this.progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The ring fits the smaller side and sits at the top-left. A 200 by 120 px view draws it
        // in a 120 px square.
        if (w != h) {
            w = Math.min(w, h);
        }
        h = w;
        canvas.drawColor(0);
        // The 4 px inset is half the 8 px progress stroke, which is centered on the arc, so the
        // stroke stays inside the square.
        this.arcBounds.left = 4.0f;
        this.arcBounds.top = 4.0f;
        this.arcBounds.right = (float) (w - 4);
        this.arcBounds.bottom = (float) (h - 4);
        canvas.drawArc(this.arcBounds, -90.0f, 360.0f, false, this.backgroundPaint);
        // The sweep uses float division. progress 30 with max 100 sweeps 108 degrees, starting
        // from -90, which is the top.
        canvas.drawArc(this.arcBounds, -90.0f, 360.0f * ((float) this.progress / ((float) this.max)), false, this.progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
