/*
 * Draws a six-cell password row in which equal sixths of the width form the cells and a filled dot
 * marks each entered character, up to six.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridPasswordView extends View {
    private StringBuilder password = new StringBuilder();
    private Paint dotPaint;
    private Paint linePaint;
    public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStrokeWidth(1);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent gray for the separators.
        linePaint.setColor(0x88888888);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = password.length();
        // For width 600 and two characters, dots sit at x 50 and 150 with radius height/10, and
        // separators stand at x 100 to 500; skipping i 0 leaves five inner lines.
        for (int i=0; i<6; i++) {
            // Computed in double and then truncated so the boundaries do not drift; e.g. width 100
            // gives 0, 16, 33, 50, 66, 83.
            int xOffset = (int) (getWidth() / 6d * i);
            int nextOffset = (int) (getWidth() / 6d * (i+1));
            if (i < length) {
                canvas.drawCircle((nextOffset + xOffset)/2, getHeight()/2, getHeight()/10, dotPaint);
            }
            if (i != 0) {
                canvas.drawLine(xOffset, 0, xOffset, getHeight(), linePaint);
            }
        }
    }

}
