/*
 * Holds a string and a width set by setData. drawCentered paints that string centered horizontally
 * and vertically inside a given rectangle on a canvas. onMeasure uses the stored width unless
 * wrapWidth is set, in which case it measures normally.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CenteredTextView extends View {
    private String text;
    private int width;
    private boolean wrapWidth;

    public CenteredTextView(Context context) {
        super(context);
    }

    public void setData(String text, int width, boolean wrapWidth) {
        this.text = text;
        this.width = width;
        this.wrapWidth = wrapWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Copies the width from the view's last layout back into the width field.
            width = getWidth();
        } else {
            super.onMeasure(width & 0x40000000, heightMeasureSpec);
            setMeasuredDimension(
                    width,
                    MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    public void drawCentered(Canvas canvas, int left, int top, int right, int bottom,
            Paint paint) {
        int height = bottom - top;
        float textWidth = paint.measureText(text);
        // For left 0, right 100 and text 40 wide, textX is (100 - 0 - 40) / 2 + 0 = 30.
        int textX = (int) ((right - left - textWidth) / 2.0F + left);
        float textHeight = paint.getFontMetrics().descent
                - paint.getFontMetrics().ascent;
        float offset = (height - textHeight) / 2.0F;
        float descent = paint.getFontMetrics().descent;
        // For a height of 40, ascent -30 and descent 10, textHeight is 40, offset is 0, and the
        // baseline is 40 - 0 - 10 = 30. textY is counted from 0, not from top.
        int textY = (int) (height - offset - descent);
        canvas.drawText(text, textX, textY, paint);
    }
}
