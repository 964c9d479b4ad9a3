/*
 * Shows a decoded picture behind a fixed crop frame and returns the framed part as a new bitmap.
 * The builder calls of, withAspect and withOutputSize only store settings, so they must come
 * before initialize, which decodes the picture and lays it out. reset places the frame and sets
 * mMatrix to the scale that just covers it; after that, drags, pinches and flings only change
 * mMatrix through applyMatrix, which pushes the picture back over the frame. getOutput maps the
 * frame back through the inverse of mMatrix to find the bitmap pixels under it.
 */
package com.renvevex.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.renvevex.cropview.scroll.ScrollEngine;

import java.io.File;
import java.io.InputStream;

/**
 * Shows a picture under a fixed crop frame (square by default). The picture is dragged, flung and
 * pinch-zoomed under the frame, and always covers it; getOutput() gives back the part inside the
 * frame. Use: of(uri).withAspect(x, y).withOutputSize(w, h).initialize(context).
 */
public class CropView extends ImageView {

	/** The longest side of the decoded picture; larger pictures are subsampled. */
	private static final int MAX_DECODE_SIZE = 2048;
	/** How far the picture zooms in beyond the scale that just covers the frame. */
	private static final float MAX_ZOOM = 4f;
	/** The frame's share of the view's width or height. */
	private static final float FRAME_RATIO = 0.8f;

	private Uri mSource;
	private int mAspectX = 1;
	private int mAspectY = 1;
	/**
	 * Zero or less on either side turns the output limit off in getOutput.
	 */
	private int mMaxOutputX = 0;
	private int mMaxOutputY = 0;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	/**
	 * In view coordinates; empty until the padded view has a positive size, and the code that
	 * needs it checks isEmpty first.
	 */
	private final RectF mFrame = new RectF();
	/**
	 * Set by reset to the scale that just covers the frame; zoom keeps the scale between this and
	 * MAX_ZOOM times it.
	 */
	private float mMinScale = 1f;

	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private final ScrollEngine mScroller;

	public CropView(Context context) {
		this(context, null);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScroller = ScrollEngine.getScroller(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that a new touch takes hold of the picture where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the old position minus the new one, so negating them moves the
				// picture with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling((int) velocityX, (int) velocityY);
				return true;
			}
		});
	}

	/** The picture to crop. */
	public CropView of(Uri source) {
		mSource = source;
		return this;
	}

	/** The frame's width to height ratio, x:y. */
	public CropView withAspect(int x, int y) {
		// A zero or negative side keeps the previous ratio, so reset never divides by zero.
		if (x > 0 && y > 0) {
			mAspectX = x;
			mAspectY = y;
		}
		return this;
	}

	/** The largest output; a larger crop is scaled down to fit it. */
	public CropView withOutputSize(int width, int height) {
		mMaxOutputX = width;
		mMaxOutputY = height;
		return this;
	}

	/**
	 * Decodes the picture and shows it, filling the frame. A picture that cannot be read shows
	 * nothing, and getOutput() then gives null.
	 */
	public void initialize(Context context) {
		// If the view has no size yet, reset leaves the frame empty, and onSizeChanged lays the
		// picture out once it has one.
		mBitmap = decode(context, mSource);
		setImageBitmap(mBitmap);
		reset();
	}

	/**
	 * The part of the picture inside the frame, at most the output size, or null.
	 */
	public Bitmap getOutput() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		// The inverse takes view coordinates back to bitmap pixels; it fails only for a degenerate
		// matrix.
		Matrix inverse = new Matrix();
		if (!mMatrix.invert(inverse)) {
			return null;
		}
		RectF source = new RectF(mFrame);
		inverse.mapRect(source);
		Rect crop = new Rect();
		source.round(crop);
		// Rounding can step a pixel past the bitmap's edge, so the rectangle is clipped to it;
		// false means no overlap at all.
		if (!crop.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
			return null;
		}
		Matrix scale = new Matrix();
		if (mMaxOutputX > 0 && mMaxOutputY > 0
				&& (crop.width() > mMaxOutputX || crop.height() > mMaxOutputY)) {
			// For example, a 1000x800 crop with a 500x500 limit gives s = min(0.5, 0.625) = 0.5,
			// so the output is 500x400 with the shape kept.
			float s = Math.min((float) mMaxOutputX / crop.width(), (float) mMaxOutputY / crop.height());
			scale.setScale(s, s);
		}
		try {
			Bitmap output = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height(), scale, true);
			// The caller recycles the output, so it must never be the picture still shown.
			return output == mBitmap ? mBitmap.copy(mBitmap.getConfig(), false) : output;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to other views while there is no picture.
		if (mBitmap == null) {
			return false;
		}
		// The scale detector sees every event, and drags and flings are handled only while no
		// pinch is in progress, so a pinch never also moves the picture.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame.isEmpty()) {
			return;
		}
		// Shade outside the frame: above, below, left and right of it.
		int w = getWidth();
		int h = getHeight();
		// The four bands do not overlap, so the shade has the same darkness everywhere outside the
		// frame.
		canvas.drawRect(0, 0, w, mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step re-posts a frame until the fling ends or onDown stops
		// it.
		if (mScroller.computeScrollOffset()) {
			RectF shown = shownRect();
			// The scroller tracks the picture's top-left corner, so the matrix moves by the gap
			// between that corner and where the scroller says it should be.
			mMatrix.postTranslate(mScroller.getCurrX() - shown.left, mScroller.getCurrY() - shown.top);
			applyMatrix();
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Places the frame in the middle of the padded view and scales the picture to just cover it.
	 */
	private void reset() {
		int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (availableW <= 0 || availableH <= 0) {
			mFrame.setEmpty();
			return;
		}
		// For example, a 1000x800 view with a 1:1 aspect gives an 800 wide frame, which is taller
		// than 640 (0.8 of 800), so the frame shrinks to 640x640.
		float frameW = availableW * FRAME_RATIO;
		float frameH = frameW * mAspectY / mAspectX;
		if (frameH > availableH * FRAME_RATIO) {
			frameH = availableH * FRAME_RATIO;
			frameW = frameH * mAspectX / mAspectY;
		}
		float centerX = getPaddingLeft() + availableW / 2f;
		float centerY = getPaddingTop() + availableH / 2f;
		mFrame.set(centerX - frameW / 2, centerY - frameH / 2, centerX + frameW / 2, centerY + frameH / 2);
		if (mBitmap == null) {
			return;
		}
		// The larger ratio makes both sides cover the frame: a 2000x1000 picture under a 640x640
		// frame gives max(0.32, 0.64) = 0.64, so it is shown at 1280x640.
		mMinScale = Math.max(frameW / mBitmap.getWidth(), frameH / mBitmap.getHeight());
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(centerX - mBitmap.getWidth() * mMinScale / 2, centerY - mBitmap.getHeight() * mMinScale / 2);
		applyMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = currentScale();
		// Clamps the new absolute scale, then applies only the ratio to the current one.
		float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * MAX_ZOOM));
		// Scaling about the focus keeps the point between the fingers in place.
		mMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	private void fling(int velocityX, int velocityY) {
		RectF shown = shownRect();
		// The left edge may range from the frame's right minus the picture's width up to the
		// frame's left, so the picture always covers the frame: a 400 wide frame at x 100 and a
		// 600 wide picture give -100 to 100.
		mScroller.fling((int) shown.left, (int) shown.top, velocityX, velocityY,
				(int) (mFrame.right - shown.width()), (int) mFrame.left,
				(int) (mFrame.bottom - shown.height()), (int) mFrame.top, 0, 0);
		postInvalidateOnAnimation();
	}

	/**
	 * Moves the picture back so that it covers the frame, then shows it.
	 */
	private void applyMatrix() {
		if (mBitmap != null && !mFrame.isEmpty()) {
			RectF shown = shownRect();
			float dx = 0;
			float dy = 0;
			// The picture is never smaller than the frame, since the scale never drops below
			// mMinScale, so at most one edge on each axis can be inside it.
			if (shown.left > mFrame.left) {
				dx = mFrame.left - shown.left;
			} else if (shown.right < mFrame.right) {
				dx = mFrame.right - shown.right;
			}
			if (shown.top > mFrame.top) {
				dy = mFrame.top - shown.top;
			} else if (shown.bottom < mFrame.bottom) {
				dy = mFrame.bottom - shown.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}
		// Runs even with no picture or frame, so the view always shows the current matrix.
		setImageMatrix(mMatrix);
		invalidate();
	}

	private RectF shownRect() {
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Correct while the matrix holds only an even scale and a translation, which is all this
		// class sets.
		return values[Matrix.MSCALE_X];
	}

	private static Bitmap decode(Context context, Uri source) {
		if (source == null) {
			return null;
		}
		// The picture selector hands over a bare file path.
		if (source.getScheme() == null) {
			source = Uri.fromFile(new File(source.getPath()));
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(source);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Halves the size until the longest side fits: 5000x3000 needs inSampleSize 4 (5000,
			// then 2500, then 1250). If the bounds pass fails, the sizes are not positive, the
			// loop does not run and the second decode gives null.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
				options.inSampleSize *= 2;
			}
			// The first stream is used up by the bounds pass, so the picture is read from a new
			// one.
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
