/*
 * Draws a horizontally scrolling row of page titles bound to a ViewPager, with an underline
 * indicator and highlighted title that slide between tabs as pages scroll. setViewPager installs
 * an inner listener and builds one centered-text child per adapter page, recording each tab's
 * measured width in a running offset table. Page scroll callbacks flow through that listener into
 * updateScrollPosition, which stores the current position and fraction, posts a smooth scroll to
 * keep the indicator in view, and invalidates. onDraw then reads the same position and fraction to
 * paint plain titles, a clipped selected-color pass and the bar.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valtarix.moa.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Prefix sums of measured tab widths, length tabCount + 1: entry i is tab i's left edge and
	 * entry i + 1 its right edge. For widths 100 and 150 it holds 0, 100, 250.
	 */
	private int[] tabOffsets;
	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;
	/**
	 * Pending smooth-scroll task, kept so a newer target can cancel one that has not run yet.
	 */
	Runnable scrollRunnable;

	// 动画优化
	private final PageChangeForwarder pageChangeForwarder = new PageChangeForwarder();
	/**
	 * Page index and fraction toward the next page from the last scroll callback; onDraw reads
	 * both, so they are set before invalidate is called.
	 */
	private int currentPosition = 0;
	private float positionOffset = 0f;
	private int tabCount;

	// UI相关
	private Paint rectPaint; // 底部指示矩形
	private Paint textPaint;
	private Paint selectedTextPaint;

	private LinearLayout tabsContainer;// 包裹各个tab的容器
	ViewPager viewPager;// 外部传过来的viewpager

	// 设置相关
	private int indicatorColor = 0xFF3A83D7; // tab底部下划线颜色
	private int selectedTextColor = 0xffffffff; // 被选中tab字体颜色
	private int tabTextColor = 0xFF899198; // 未点击tab字体颜色
	private float textSize = 48f; // 字体大小
	/**
	 * Used only when indicatorHeightPx is negative, that is when no height came from the layout
	 * attributes.
	 */
	private float indicatorHeight = 0.04f; // 指示器高度占控件高度的比例
	private float indicatorHeightPx = -1f; // 布局中设置的指示器高度（像素），未设置时为-1
	private int tabPadding = 24; // tab左右两侧的间距
	/**
	 * Chooses between equal-weight tabs filling the width and tabs sized to their content.
	 */
	private boolean shouldExpand = false;
	private RectF indicatorRect;// 底部指示器的rect矩形

	private int scrollState = 0;
	public ViewPager.OnPageChangeListener pageChangeListener;// 向外暴露的interface

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		shouldExpand = a.getBoolean(6, shouldExpand);
		indicatorColor = a.getColor(0, indicatorColor);
		selectedTextColor = a.getColor(1, selectedTextColor);
		tabTextColor = a.getColor(2, tabTextColor);
		textSize = a.getDimension(3, textSize);
		indicatorHeightPx = a.getDimension(4, indicatorHeightPx);
		tabPadding = (int) a.getDimension(5, tabPadding);
		a.recycle();

		setFillViewport(true); // 让包括的子View填充该布局，每一个child如果matchparent，都从左上角匹配
		setWillNotDraw(false); // 重写onDraw方法，必须得设置为false
		setHorizontalScrollBarEnabled(false); // 去掉默认的大滚动条
		setOverScrollMode(OVER_SCROLL_NEVER); // 不用滚出边界时的微弹效果

		//循环各个tab的容器，包括tab的title
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);// 设置循环tab的方向，从左到右
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		//底部指示区域
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		//被选中tab的字体
		selectedTextPaint = new Paint();
		selectedTextPaint.setAntiAlias(true);
		selectedTextPaint.setColor(selectedTextColor);
		selectedTextPaint.setTextSize(textSize);

		//未被选中时候的字体
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(tabTextColor);
		textPaint.setTextSize(textSize);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);// tab
		// Zero width with weight 1 shares the container width evenly among all tabs.
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f); // tab
		indicatorRect = new RectF();
	}

	/**
	 * Must run before updateTabs or updateScrollPosition, since both read the pager and its
	 * adapter.
	 */
	public void setViewPager(ViewPager pager) {// 和Viewpager关联
		this.viewPager = pager;
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		// Replaces any listener already on the pager; outside code should set pageChangeListener
		// to keep receiving events.
		viewPager.setOnPageChangeListener(pageChangeForwarder); // 动画监听相关
		updateTabs();
	}

	/**
	 * Rebuilds all tabs from the adapter's current count and titles, so it needs calling again
	 * after the adapter's data changes.
	 */
	public void updateTabs() {
		tabsContainer.removeAllViews();
		tabCount = viewPager.getAdapter().getCount();
		tabOffsets = new int[tabCount + 1];
		for (int i = 0; i < tabCount; i++) {
			//包裹该tab的容器视图的宽度
			int tabWidth = (int) (textPaint.measureText(viewPager.getAdapter().getPageTitle(i).toString()) + tabPadding
					* 2);
			addTab(i, viewPager.getAdapter().getPageTitle(i).toString(), tabWidth);
			// Each tab starts where the previous one ended.
			tabOffsets[i + 1] = tabWidth + tabOffsets[i];
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	/**
	 * @param position tab的序号
	 * @param title    tab的title
	 * @param tabWidth tab容器视图宽度
	 */
	private void addTab(int position, String title, int tabWidth) {
		CenteredTextView tab = new CenteredTextView(getContext());
		int totalPadding = (int) (textPaint.measureText(title) + tabPadding * 2);
		tab.setData(title, totalPadding, shouldExpand);
		addTabView(position, tab);
	}

	//给tab设置监听和tab的params
	private void addTabView(int position, View tab) {
		tab.setFocusable(true);
		// The listener captures the index, which matches the child index the tab is inserted at.
		tab.setOnClickListener(new PagerTabClickListener(this, position));
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	// 动画变化时刷新位置
	public void updateScrollPosition(int position, float positionOffset) {
		this.currentPosition = position;
		this.positionOffset = positionOffset;
		// 过渡的时候各个tab的位置
		float currentTabLeft = 0.0f;
		float needTabLeft = 0.0f;
		float currentTabRight = 0.0f;
		float needTabRight = 0.0f;
		float targetLeft = 0.0f;
		float targetRight = 0.0f;

		if (currentPosition >= 0 && currentPosition < tabCount) {
			currentTabLeft = tabOffsets[currentPosition];
			currentTabRight = tabOffsets[currentPosition + 1];
		}
		targetLeft = currentTabLeft;
		targetRight = currentTabRight;
		// Blends the current and next tab edges by the fraction. With offsets 0, 100, 250,
		// position 0 and fraction 0.5 this gives left 50 and right 175. The last tab has no next
		// tab, so it stays unblended.
		if (positionOffset > 0f && currentPosition < tabCount - 1) {
			needTabLeft = tabOffsets[currentPosition + 1];
			needTabRight = tabOffsets[currentPosition + 2];
			targetLeft = currentTabLeft * (1 - positionOffset) + needTabLeft * positionOffset;
			targetRight = currentTabRight * (1 - positionOffset) + needTabRight * positionOffset;
		}

		// With the default padding of 24 this margin is 72 px.
		int removeScrollX = 3 * tabPadding;
		// Only one branch runs; a target inside both margins leaves the scroll position unchanged.
		if (targetLeft - getScrollX() < removeScrollX) {
			// tab整体向右移动时
			final int x = (int) (targetLeft - removeScrollX);
			// Cancelling the pending task before posting a new one means a burst of scroll
			// callbacks ends in a single smooth scroll to the latest target.
			if (scrollRunnable != null) {
				removeCallbacks(scrollRunnable);
			}

			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(x, 0);
					scrollRunnable = null;
				}
			};

			// Posting defers the scroll to the UI thread's queue instead of scrolling inside the
			// pager callback.
			post(scrollRunnable);
		} else if (targetRight - getScrollX() > getWidth() - removeScrollX) {
			// tab整体向左移动时
			final int x = (int) (targetRight - getWidth() + removeScrollX);
			if (scrollRunnable != null) {
				removeCallbacks(scrollRunnable);
			}

			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(x, 0);
					scrollRunnable = null;
				}
			};

			post(scrollRunnable);
		}
		invalidate();// 重要
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Returning here keeps getChildAt from being asked for a tab when the strip is empty.
		if (isInEditMode() || tabCount == 0) {
			return;
		}

		final int height = getHeight();
		rectPaint.setColor(indicatorColor);

		textPaint.setColor(tabTextColor);
		selectedTextPaint.setColor(selectedTextColor);

		// Unlike updateScrollPosition, this uses the laid-out child bounds, so expanded tabs are
		// placed correctly.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		if (positionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			lineLeft = (positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeft);
			lineRight = (positionOffset * nextTabRight + (1.0f - positionOffset) * lineRight);
		}

		// First pass draws every title in the unselected color.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			if (null == tab || !(tab instanceof CenteredTextView)) {
				continue;
			}
			((CenteredTextView) tab).drawCentered(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom(),
					textPaint);
		}

		// Second pass redraws titles in the selected color clipped to the indicator span, so a
		// title partly under a moving indicator shows both colors; restore drops the clip before
		// the bar is drawn.
		canvas.save();
		// 只在指示器范围内用选中字体重绘
		canvas.clipRect(lineLeft, 0, lineRight, height);
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			if (null == tab || !(tab instanceof CenteredTextView)) {
				continue;
			}
			if (tab.getLeft() >= lineLeft || tab.getRight() <= lineRight) {
				((CenteredTextView) tab).drawCentered(canvas, tab.getLeft(), tab.getTop(), tab.getRight(),
						tab.getBottom(), selectedTextPaint);
			}
		}
		canvas.restore();
		// Without a layout dimension, height is a fraction of the view height. At 0.04 and a
		// 100 px view, the bar is the bottom 4 px.
		float barHeight = indicatorHeightPx >= 0f ? indicatorHeightPx : height * indicatorHeight;
		// The bar spans the indicator's horizontal range along the bottom edge.
		indicatorRect.set(lineLeft, height - barHeight, lineRight, height);
		canvas.drawRect(indicatorRect, rectPaint);
	}

	/**
	 * Existing tabs keep the layout params given in addTabView, so this only shapes tabs added
	 * afterwards.
	 */
	public void setShouldExpand(boolean expand) {
		this.shouldExpand = expand;
		requestLayout();
	}

	/**
	 * 更新tab位置并把页面变化转发给外部监听
	 */
	private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			updateScrollPosition(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When a scroll settles, snaps to the pager's current item with no fraction,
				// clearing any leftover offset.
				updateScrollPosition(viewPager.getCurrentItem(), 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		currentPosition = ss.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.currentPosition = currentPosition;
		return ss;
	}

	/**
	 *The type Saved state.
	 */
	static class SavedState extends BaseSavedState {
		int currentPosition;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			currentPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}

		/**
		 * The constant CREATOR.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
