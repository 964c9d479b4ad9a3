/*
 * Custom-drawn wheel picker. Rows come from a WheelAdapter and are measured, laid out and drawn
 * straight onto the canvas, cached per index in itemViews. scrollingOffset holds the partial row
 * shift. doScroll turns each whole row of offset into a setCurrentItem call, which tells the
 * listeners. Touch drags feed doScroll directly. Flings and snaps run a Scroller that
 * computeScroll turns into doScroll deltas, and a fling ends with a snap to the nearest row.
 */
package com.valtarix.moa.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valtarix.moa.R;
import com.valtarix.moa.widget.wheelview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：shows visibleItems rows of its adapter with the current item in the middle. Dragging
 * or flinging turns the wheel; when it stops the nearest row snaps to the middle. A cyclic wheel
 * wraps round from the last item to the first.
 */
public class WheelView extends View {
	/**
	 * Length of the snap animation, in milliseconds.
	 */
	private static final int SNAP_DURATION = 200;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private boolean drawShadows = true;
	/**
	 * They are called on every change of currentItem, whether it comes from a drag, a fling or
	 * code.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Parent passed to the adapter when it inflates rows; the rows are drawn, never attached. */
	private final LinearLayout itemsParent;
	/**
	 * Rows cached by item index and passed back to the adapter as convertView. They are cleared
	 * whenever the data changes.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final Drawable centerDrawable;
	/**
	 * Height of one row, taken from the current item's row on the first measure. 0 means not yet
	 * measured.
	 */
	private int itemHeight;
	/** How far the rows are moved down from their rest position, in pixels. */
	private int scrollingOffset;

	private final Scroller scroller;
	/**
	 * True while the scroller runs a snap, false during a fling. computeScroll uses it to decide
	 * whether to snap afterwards.
	 */
	private boolean snapping;
	/**
	 * The scroller's last y, so that each computeScroll applies only the change since the previous
	 * frame.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;

	/**
	 * Dropping the cached rows and the height makes the next measure and draw read the adapter
	 * again.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		setViewAdapter(adapter);
	}

	public void setViewAdapter(WheelAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Called directly so that the cache resets even when the adapter never notifies.
		dataObserver.onChanged();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped on any other.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// For example, with 12 items, -1 becomes 11 on a cyclic wheel and 0 on any other, and 14
		// becomes 2 or 11.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		// The partial shift is cleared. doScroll saves its own offset and puts it back after this
		// call.
		scrollingOffset = 0;
		// The listeners fire only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter != null ? adapter.getItemCount() : 0;
	}

	/**
	 * The row for an index relative to nothing: wrapped on a cyclic wheel, the empty row past the
	 * ends otherwise.
	 */
	private View getItemView(int index) {
		int count = getItemsCount();
		if (cyclic && count > 0) {
			index = ((index % count) + count) % count;
		}
		if (index < 0 || index >= count) {
			// The adapter may return null, and onDraw leaves that slot blank.
			return adapter.getEmptyItemView(null, itemsParent);
		}
		View view = adapter.getItemView(index, itemViews.get(index), itemsParent);
		itemViews.put(index, view);
		return view;
	}

	private void measureItem(View view, int width) {
		// Width is exact. Height is exact once itemHeight is known, and unspecified before, so the
		// first row shows its natural height.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Rows are never attached, so they are laid out here by hand to give draw its bounds.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemHeight == 0 && getItemsCount() > 0) {
			View first = getItemView(currentItem);
			if (first != null) {
				measureItem(first, width);
				itemHeight = first.getMeasuredHeight();
			}
		}
		if (itemHeight == 0) {
			// With no items, or a row of zero height, each row gets 40 dp.
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		// Only whole rows are shown. For example, 5 rows of 40 px give 200 px plus padding.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		// One extra row is drawn on each side so rows sliding in during a scroll are already
		// there. For example, 5 visible items draw indexes -3 to 3, seven rows.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			View view = getItemView(currentItem + i);
			if (view != null) {
				measureItem(view, getWidth());
				canvas.save();
				// A positive offset moves every row down, bringing earlier items toward the
				// center.
				canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
		centerDrawable.draw(canvas);
		if (drawShadows) {
			int[] colors = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
			// The shadows are 1.5 rows tall and fade from dark at the edge to clear toward the
			// center.
			int shadowHeight = (int) (itemHeight * 1.5);
			Drawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			top.setBounds(0, 0, getWidth(), shadowHeight);
			top.draw(canvas);
			Drawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			bottom.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			bottom.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed even when the wheel cannot turn.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				snapping = false;
				lastTouchY = event.getY();
				if (getParent() != null) {
					// Stops parent scroll views from taking the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity in pixels per second. A finger moving down gives a positive value.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					snapping = false;
					lastScrollY = 0;
					// The fling starts at 0 with almost unbounded limits. The wheel's own ends are
					// enforced in doScroll, which cuts the fling short.
					scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
					invalidate();
				} else {
					// A slow release only settles the nearest row into the middle.
					snap();
				}
				break;
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels; every whole row passed changes the current item by one. A wheel
	 * that does not wrap stops at its ends.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = getItemsCount();
		// Integer division truncates toward 0. For example, with itemHeight 40, currentItem 5 and
		// offset 90, the target is 3 with 10 px left over, while offset -50 gives target 6 with
		// -10 px left over.
		int target = currentItem - scrollingOffset / itemHeight;
		if (!cyclic) {
			target = Math.max(0, Math.min(target, count - 1));
		}
		// Whatever offset the target change does not account for remains as the shift.
		int offset = scrollingOffset - (currentItem - target) * itemHeight;
		setCurrentItem(target);
		// Pushing past the first or last item drops the extra shift and stops any fling.
		if (!cyclic && (target == 0 && offset > 0 || target == count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void snap() {
		if (scrollingOffset != 0) {
			snapping = true;
			lastScrollY = 0;
			// Past half a row, the wheel finishes the move into the neighbouring row, and
			// otherwise springs back. For example, with itemHeight 40, offset 25 travels 15 and
			// doScroll then advances the item, while offset 10 travels -10.
			int distance = Math.abs(scrollingOffset) > itemHeight / 2
					? (scrollingOffset > 0 ? itemHeight : -itemHeight) - scrollingOffset : -scrollingOffset;
			scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// False when the scroller is idle, so nothing moves.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		// A finished fling is followed by a snap, and a finished snap clears any pixel left over
		// from rounding.
		if (scroller.isFinished()) {
			if (snapping) {
				snapping = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				snap();
			}
		}
	}
}
