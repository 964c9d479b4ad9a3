/*
 * Lets a vertical-list RecyclerView be as tall as all its items when its height is not fixed.
 * onMeasure measures every item through measureChild and adds up the heights. measureChild takes
 * the view from the recycler, measures it with padding, decorations and margins into sizeBuffer,
 * then recycles it. The sum is used for AT_MOST and UNSPECIFIED height specs, an EXACTLY spec
 * keeps its own size, and width always comes from the width spec.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused across calls: slot 0 receives the measured width and slot 1 the height, both
     * including decorations and margins.
     */
    private int[] sizeBuffer = new int[2];

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int height = 0;
        int measureHeight = 0;
        // Every item is measured, so three items 40, 50 and 40 pixels tall give a measured height
        // of 130.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), sizeBuffer);
            measureHeight += sizeBuffer[1];
        }

        // EXACTLY keeps the parent's height, while AT_MOST and UNSPECIFIED take the summed item
        // height as it is.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                height = measureHeight;

        }

        setMeasuredDimension(widthSize, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
            int heightSpec, int[] actualSpace) {
        try {
            // Positions at or past the item count leave actualSpace unchanged.
            if (position < getItemCount()) {
                final View view = recycler.getViewForPosition(position);
                measureChildWithMargins(view, 0, 0);
                if (view == null) {
                    return;
                } else {
                    final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Child specs take padding and decoration space out of the given spec and
                    // follow the item's LayoutParams width and height.
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(
                            widthSpec,
                            getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view)
                                    + getRightDecorationWidth(view),
                            p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(
                            heightSpec,
                            getPaddingTop() + getPaddingBottom() + getTopDecorationHeight(view)
                                    + getBottomDecorationHeight(view),
                            p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    actualSpace[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
                    actualSpace[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
                    // Hands the measured view back to the recycler so layout can reuse it.
                    recycler.recycleView(view);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
