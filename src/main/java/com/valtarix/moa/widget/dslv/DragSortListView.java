/*
 * ListView whose rows can be reordered by dragging. A touch on a row's drag handle, or a long
 * press when no handle id is set, starts the drag. startDrag then snapshots the row into a bitmap
 * that dispatchDraw paints at floatTop while onTouchEvent moves it. On lift, drop finds the row
 * under the bitmap's center, clears the drag state and passes both positions to the
 * OnItemMoveListener. The listener is expected to reorder its data and call moveItem, which shifts
 * the list's checked states to match.
 */
package com.valtarix.moa.widget.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.valtarix.moa.R;

/**
 * 拖动排序列表：a row is picked up by its drag handle (drag_handle_id), or by a long press when no
 * handle is set, follows the finger as a floating copy and is dropped where the finger lifts. The
 * OnItemMoveListener then gets the move in adapter positions, headers not counted; it moves its
 * data and calls moveItem.
 */
public class DragSortListView extends ListView {

	public interface OnItemMoveListener {
		void onItemMove(int from, int to);
	}

	private OnItemMoveListener moveListener;
	private boolean dragEnabled;
	private int dragHandleId;
	private final Paint floatPaint = new Paint();

	/** List position of the row being dragged, -1 when none. */
	private int dragPosition = -1;
	private Bitmap floatBitmap;
	/**
	 * Top of the floating bitmap within the list, in pixels.
	 */
	private int floatTop;
	/**
	 * Distance from the dragged row's top to the touch point, so the float keeps the same grip
	 * under the finger.
	 */
	private int touchOffset;
	private int downX;
	private int downY;
	private final int touchSlop;
	/**
	 * Posted on a down when no handle is set. A move past touchSlop, an up or a cancel removes it
	 * before it fires.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startDrag(downX, downY);
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		dragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
		dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		floatPaint.setAlpha((int) (255 * a.getFloat(R.styleable.DragSortListView_float_alpha, 0.8f)));
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemMoveListener(OnItemMoveListener listener) {
		moveListener = listener;
	}

	/**
	 * Called after the data moved from one adapter position to another: the list's own per-row
	 * state (the checked rows) moves with it, and the row is kept in view.
	 */
	public void moveItem(int from, int to) {
		// The listener works in adapter positions, and headers are added back to get list
		// positions.
		from += getHeaderViewsCount();
		to += getHeaderViewsCount();
		SparseBooleanArray checked = getCheckedItemPositions();
		if (checked != null && from != to) {
			boolean moved = checked.get(from);
			int step = from < to ? 1 : -1;
			// Each row in the span takes the checked state of its neighbour toward to. For
			// example, from 2 to 5 gives rows 2, 3 and 4 the states of 3, 4 and 5, and then row 5
			// gets the moved row's state.
			for (int i = from; i != to; i += step) {
				setItemChecked(i, checked.get(i + step));
			}
			setItemChecked(to, moved);
		}
		// The list only scrolls when the new position is off screen.
		if (to < getFirstVisiblePosition() || to > getLastVisiblePosition()) {
			setSelection(to);
		}
	}

	private boolean isSortable(int position) {
		// Header and footer rows can neither be dragged nor dropped onto.
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, every event is taken from the children so that onTouchEvent moves the
		// floating row.
		if (dragPosition != -1) {
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				int position = pointToPosition(downX, downY);
				if (!dragEnabled || !isSortable(position)) {
					break;
				}
				if (dragHandleId == 0) {
					postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				} else {
					// pointToPosition found this row under the finger, so it is on screen and
					// getChildAt returns it.
					View row = getChildAt(position - getFirstVisiblePosition());
					View handle = row.findViewById(dragHandleId);
					// The handle's left and right are relative to its parent, and offsetLeft adds
					// the parents' offsets to get row coordinates. Only x is tested, because the
					// down already lies within this row.
					if (handle != null && handle.isShown() && downX >= handle.getLeft() + offsetLeft(handle, row)
							&& downX < handle.getRight() + offsetLeft(handle, row)) {
						startDrag(downX, downY);
						// Returning true takes the rest of the gesture from the child that got the
						// down.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop) {
					removeCallbacks(longPress);
				}
				break;
			default:
				removeCallbacks(longPress);
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Left of the handle's parent within the row, for handles nested in the row's layout. */
	private static int offsetLeft(View handle, View row) {
		int left = 0;
		for (View v = (View) handle.getParent(); v != null && v != row; v = (View) v.getParent()) {
			left += v.getLeft();
		}
		return left;
	}

	private void startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (!isSortable(position)) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		// The snapshot is taken at the row's current size. endDrag recycles it.
		floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(floatBitmap));
		dragPosition = position;
		touchOffset = y - row.getTop();
		floatTop = row.getTop();
		if (getParent() != null) {
			// Stops an enclosing scroller from taking the vertical drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == -1) {
			// The same long-press cancel as in onInterceptTouchEvent, for gestures that reach the
			// list directly without passing through it.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
					&& (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop)
					|| ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(longPress);
			}
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The float stays inside the list. For example, with height 600, a 100 px row, y
				// 650 and offset 20, floatTop is min(630, 500) = 500.
				floatTop = Math.max(0, Math.min(y - touchOffset, getHeight() - floatBitmap.getHeight()));
				// Near the top or bottom edge the list scrolls under the floating row.
				int edge = getHeight() / 6;
				if (y < edge) {
					smoothScrollBy(-floatBitmap.getHeight() / 2, 50);
				} else if (y > getHeight() - edge) {
					smoothScrollBy(floatBitmap.getHeight() / 2, 50);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drop();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return true;
	}

	private void drop() {
		// The drop target is the row under the center of the floating bitmap.
		int target = pointToPosition(getWidth() / 2, floatTop + floatBitmap.getHeight() / 2);
		if (target == INVALID_POSITION) {
			// Over a divider or past the ends, the first visible row is used when the float
			// touches the top, and the last one otherwise.
			target = floatTop <= 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// Clamped to the sortable range, so a drop over a header or footer lands on the nearest
		// item.
		target = Math.max(getHeaderViewsCount(), Math.min(target, getCount() - getFooterViewsCount() - 1));
		// This is read before endDrag resets dragPosition to -1.
		int from = dragPosition - getHeaderViewsCount();
		// The drag is cleared before the listener runs, so its moveItem and refresh happen with no
		// float drawn.
		endDrag();
		if (moveListener != null) {
			moveListener.onItemMove(from, target - getHeaderViewsCount());
		}
	}

	private void endDrag() {
		dragPosition = -1;
		if (floatBitmap != null) {
			floatBitmap.recycle();
			floatBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			// The float is drawn over the children at x 0, at floatPaint's alpha.
			canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
		}
	}
}
