/*
 * Row of dot images for a multi-page guide. setCount rebuilds the dots with the first one
 * selected, and setSelectedIndex then swaps the selected and normal drawables between two dots.
 * dotViews, count and selectedIndex together describe the current row and must change together.
 */
package com.valtarix.moa.appguide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarix.moa.R;

import java.util.ArrayList;

/**
 * 多屏引导页底部切换器
 */

public class GuidePageIndicator extends LinearLayout {

    private int count = 0;

    private ArrayList<ImageView> dotViews;

    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    private Context context;

    public GuidePageIndicator(Context context) {
        super(context);
        this.context = context;
        loadDrawables();
    }

    public GuidePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadDrawables();
    }

    private void loadDrawables() {
        Resources resources = context.getResources();
        // The two drawables are loaded once, and the same instances are set on every dot.
        normalDrawable = resources.getDrawable(R.drawable.pageindicator_normal);
        selectedDrawable = resources.getDrawable(R.drawable.pageindicator_selected);
    }

    /**
     * selectedIndex is reset before the rebuild, so it matches buildDots, which always marks dot 0
     * as selected.
     */
    public void setCount(int count) {
        this.count = count;
        this.selectedIndex = 0;

        buildDots();
    }

    private void buildDots() {
        removeAllViews();
        this.dotViews = new ArrayList<ImageView>();

        // A count of zero or less leaves the row empty, and setSelectedIndex then rejects every
        // index.
        if (0 < count) {
            for(int i = 0; i < count; i++) {
                ImageView dot = new ImageView(context);
                // Padding is in raw pixels, not dp.
                dot.setPadding(8, 0, 8, 0);
                addView(dot);

                if (i == 0) {
                    dot.setImageDrawable(selectedDrawable);
                    dotViews.add(dot);
                } else {
                    dot.setImageDrawable(normalDrawable);
                    dotViews.add(dot);
                }
            }
        }
    }

    private int selectedIndex = 0;

    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored, so a pager with more pages than dots leaves the last
        // valid dot selected. Repeating the current index is a no-op.
        if (index >= count || index < 0 || index == selectedIndex) {
            return;
        }

        ImageView selected = dotViews.get(index);
        selected.setImageDrawable(selectedDrawable);
        ImageView unselected = dotViews.get(selectedIndex);
        unselected.setImageDrawable(normalDrawable);
        selectedIndex = index;
    }

}
