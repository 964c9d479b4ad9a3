/*
 * Lays out up to nine cells in a square. setImages trims the list, reuses or creates one
 * AsyncImageView per item through the binder, and adds them as children. onMeasure sizes every
 * child to one equal square cell derived from the width, and onLayout places them row by row. The
 * column count depends only on the child count, so measure and layout agree as long as children
 * change only through setImages. The cells list is kept across calls, so the binder creates at
 * most one view per position.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Square mosaic of up to nine pictures (a group's avatar): one picture fills the square, two to
 * four take a 2x2 grid, five to nine a 3x3 grid. The binder makes and fills each cell. Callers
 * name the binder setter setAdapter, setImageBinder or setImageCallback, and the list setter
 * setImages or setImageUrls: each pair does one thing.
 */
public class NineGridImageView<T> extends ViewGroup {
    private int gap;
    private HeadImageBinder<T> binder;
    /**
     * The items currently shown, never more than nine.
     */
    private final List<T> images = new ArrayList<>();
    /**
     * Grows only, and is never cleared, so views made for an earlier, longer list are reused.
     */
    private final List<AsyncImageView> cells = new ArrayList<>();

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridImageView);
        gap = a.getDimensionPixelSize(R.styleable.NineGridImageView_imgGap, 0);
        a.recycle();
    }

    public void setAdapter(HeadImageBinder<T> binder) {
        this.binder = binder;
    }

    public void setImageBinder(HeadImageBinder<T> binder) {
        setAdapter(binder);
    }

    public void setImageCallback(HeadImageBinder<T> binder) {
        setAdapter(binder);
    }

    /**
     * Keeps the first nine items; cells are reused from earlier calls. Without a binder set first
     * nothing is shown.
     */
    public void setImages(List<T> list) {
        images.clear();
        if (list != null) {
            // The sublist is copied by addAll. Example: 12 items keep items 0 to 8.
            images.addAll(list.subList(0, Math.min(9, list.size())));
        }
        // All children are removed before re-adding, so the child count always equals the number
        // of images bound.
        removeAllViews();
        if (binder == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            // A new cell is created only when the index reaches the list's size. Example: with 4
            // cached cells and 6 images, positions 4 and 5 get new views.
            if (i == cells.size()) {
                cells.add(binder.createImageView(getContext()));
            }
            addView(cells.get(i));
            binder.bindImage(getContext(), cells.get(i), images.get(i));
        }
        requestLayout();
    }

    public void setImageUrls(List<T> list) {
        setImages(list);
    }

    private int columns() {
        int count = getChildCount();
        // Examples: 0 or 1 child gives 1 column, 3 gives 2, and 5 gives 3.
        return count <= 1 ? 1 : (count <= 4 ? 2 : 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With an unspecified width the height's size is used, which still yields a square.
            width = MeasureSpec.getSize(heightMeasureSpec);
        }
        int columns = columns();
        // Example: width 100, no padding, gap 4 and 3 columns give (100 - 8) / 3 = 30. The max
        // keeps the result at zero when padding and gaps exceed the width.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // The view is always square, sized by the width; the height spec's size is not applied.
        setMeasuredDimension(width, width);
    }

    /**
     * Rows are centred vertically, and a short last row horizontally.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = columns();
        int rows = (count + columns - 1) / columns;
        // Every child was measured to the same cell size, so the first child's width stands for
        // all of them.
        int cell = getChildAt(0).getMeasuredWidth();
        // Example: 5 images on a 100px square with gap 4 use 3 columns of 30px in 2 rows, so top =
        // (100 - 60 - 4) / 2 = 18.
        int top = (getMeasuredHeight() - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            // Only the last row can be short. In the example above, row 1 holds 2 cells, so its
            // left = (100 - 60 - 4) / 2 = 18, while the full first row starts at (100 - 90 - 8) /
            // 2 = 1.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - inRow * cell - (inRow - 1) * gap) / 2;
            int x = left + (i % columns) * (cell + gap);
            int y = top + row * (cell + gap);
            View child = getChildAt(i);
            child.layout(x, y, x + cell, y + cell);
        }
    }
}
