package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.personal.settings.AboutUsActivity;
import com.valtarix.moa.widget.DragPointView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragPointTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** Dragged past eight radii and let go, the unread point bursts and tells its listener; a short drag springs back. */
	@Test
	public void draggingThePointFarClearsItAndAShortDragSpringsBack() {
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		ViewGroup root = (ViewGroup) screen.getWindow().getDecorView();
		DragPointView point = new DragPointView(screen, null);
		point.setText("5");
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(point, new FrameLayout.LayoutParams(40, 40));
		MoaTestEnv.idle();
		final boolean[] cleared = new boolean[1];
		point.setDragListener(new DragPointView.OnDragListener() {
			@Override
			public void onDragDismiss() {
				cleared[0] = true;
			}
		});

		drag(root, point, 30);
		assertFalse(cleared[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, point.getVisibility());

		int children = root.getChildCount();
		drag(root, point, 500);
		assertTrue(cleared[0]);
		assertEquals(View.INVISIBLE, point.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(children, root.getChildCount());
	}

	/** Down on the point, a move of distance px (the bubble drawn there), then up. */
	private static void drag(ViewGroup root, DragPointView point, float distance) {
		int[] at = new int[2];
		point.getLocationOnScreen(at);
		float x = at[0] + 20, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		point.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		View bubble = root.getChildAt(root.getChildCount() - 1);
		point.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + distance, y, 0));
		bubble.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
		point.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + distance, y, 0));
	}
}
