package com.valtarix.moa.appguide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 引导页翻页控件：pages of a PagerAdapterBase side by side, turned by a swipe or a fling. The current
 * page and its neighbours are kept. A PageTransformer restyles each page as it scrolls, and linked
 * pagers turn to the same page, each with its own scroller (WelcomeGuideActivity sets a
 * fixed-duration mScroller on them by reflection).
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int MAX_SETTLE_DURATION = 600;
    private static final Comparator COMPARATOR = new ItemPositionComparator();

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    static class ItemInfo {
        Object object;
        int position;
        float widthFactor;
        /** Left edge in page widths. */
        float offset;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapterBase mAdapter;
    private int mCurItem;
    private Scroller mScroller;
    private PageTransformer mPageTransformer;
    private boolean mReverseDrawingOrder;
    private final ArrayList<View> mDrawingOrder = new ArrayList<View>();
    private OnPageChangeListener mOnPageChangeListener;
    private ViewPager[] mLinkedPagers;
    private int mScrollState = SCROLL_STATE_IDLE;

    private boolean mIsBeingDragged;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mScroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public PagerAdapterBase getAdapter() {
        return mAdapter;
    }

    /**
     * @param reverseDrawingOrder true draws later pages below earlier ones
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        mReverseDrawingOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(transformer != null);
        invalidate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * The given pagers turn to this pager's page whenever its page changes.
     */
    public void setLinkedPagers(ViewPager... pagers) {
        mLinkedPagers = pagers;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        int destX = (int) (getClientWidth() * offsetOf(item));
        if (smoothScroll) {
            smoothScrollTo(destX);
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
            if (mLinkedPagers != null) {
                for (ViewPager pager : mLinkedPagers) {
                    pager.setCurrentItem(item, true);
                }
            }
        }
    }

    private int getClientWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Left edge of a page, in page widths. */
    private float offsetOf(int position) {
        float offset = 0;
        for (int i = 0; i < position; i++) {
            offset += mAdapter.getPageWidth(i);
        }
        return offset;
    }

    /**
     * Keeps the current page and its neighbours instantiated and destroys the others.
     */
    @SuppressWarnings("unchecked")
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(count - 1, mCurItem + 1);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < first || ii.position > last) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = mAdapter.instantiateItem(this, position);
                mItems.add(ii);
            }
        }
        Collections.sort(mItems, COMPARATOR);
        for (ItemInfo ii : mItems) {
            ii.widthFactor = mAdapter.getPageWidth(ii.position);
            ii.offset = offsetOf(ii.position);
        }
        ItemInfo current = infoForPosition(mCurItem);
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        mAdapter.finishUpdate(this);
        mDrawingOrder.clear();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            float factor = ii != null ? ii.widthFactor : 1f;
            child.measure(MeasureSpec.makeMeasureSpec((int) (width * factor), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                int left = getPaddingLeft() + (int) (width * ii.offset);
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (mScrollState == SCROLL_STATE_IDLE && mAdapter != null && mAdapter.getCount() > 0) {
            scrollTo((int) (width * offsetOf(mCurItem)), 0);
        }
        transformPages();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mDrawingOrder.size() != childCount) {
            mDrawingOrder.clear();
            for (int c = 0; c < childCount; c++) {
                mDrawingOrder.add(getChildAt(c));
            }
            Collections.sort(mDrawingOrder, new Comparator<View>() {
                @Override
                public int compare(View a, View b) {
                    ItemInfo ia = infoForChild(a);
                    ItemInfo ib = infoForChild(b);
                    return (ia != null ? ia.position : 0) - (ib != null ? ib.position : 0);
                }
            });
        }
        int index = mReverseDrawingOrder ? childCount - 1 - i : i;
        return indexOfChild(mDrawingOrder.get(index));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getClientWidth();
        if (mAdapter == null || mAdapter.getCount() == 0 || width <= 0) {
            return;
        }
        float scrollOffset = (float) l / width;
        int position = 0;
        float pageLeft = 0;
        float pageWidth = mAdapter.getPageWidth(0);
        while (position < mAdapter.getCount() - 1 && scrollOffset >= pageLeft + pageWidth) {
            pageLeft += pageWidth;
            position++;
            pageWidth = mAdapter.getPageWidth(position);
        }
        float positionOffset = Math.max(0f, Math.min(1f, (scrollOffset - pageLeft) / pageWidth));
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, (int) (positionOffset * width * pageWidth));
        }
        transformPages();
    }

    private void transformPages() {
        int width = getClientWidth();
        if (mPageTransformer == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransformer.transformPage(child, (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / width);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void smoothScrollTo(int x) {
        int dx = x - getScrollX();
        if (dx == 0) {
            mScroller.abortAnimation();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int width = Math.max(1, getClientWidth());
        int duration = Math.min(MAX_SETTLE_DURATION, (int) ((Math.abs(dx) / (float) width + 1) * 200));
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsBeingDragged = mScrollState == SCROLL_STATE_SETTLING;
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mInitialMotionX);
                if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mInitialMotionY)) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mLastMotionX = x;
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                // A touch during a page turn catches the pages where they are.
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    mScroller.abortAnimation();
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mInitialMotionX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                if (mIsBeingDragged) {
                    int width = getClientWidth();
                    float maxX = width * offsetOf(mAdapter.getCount() - 1);
                    float x = getScrollX() + mLastMotionX - ev.getX();
                    scrollTo((int) Math.max(0, Math.min(x, maxX)), 0);
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    settle((int) mVelocityTracker.getXVelocity(), (int) (ev.getX() - mInitialMotionX));
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    setCurrentItem(mCurItem, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    /**
     * After a drag: a fast enough fling turns to the next or previous page, a slow release to the
     * page that shows most.
     */
    private void settle(int velocity, int totalDelta) {
        int width = Math.max(1, getClientWidth());
        float scrollOffset = (float) getScrollX() / width;
        int position = 0;
        while (position < mAdapter.getCount() - 1 && scrollOffset >= offsetOf(position + 1)) {
            position++;
        }
        float pageOffset = (scrollOffset - offsetOf(position)) / mAdapter.getPageWidth(position);
        int target;
        if (Math.abs(velocity) > mMinimumVelocity && Math.abs(totalDelta) > mTouchSlop) {
            target = velocity > 0 ? position : position + 1;
        } else {
            target = pageOffset >= 0.5f ? position + 1 : position;
        }
        setCurrentItem(target, true);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mScrollState == SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = mCurItem;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setCurrentItem(saved.position, false);
    }

    public static class SavedState extends BaseSavedState {
        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());
    }
}
