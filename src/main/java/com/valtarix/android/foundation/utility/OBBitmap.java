/*
 * Wraps the Bitmap factory methods so that every non-null bitmap they create is passed to
 * JarEnv.refBitmap with a caller-supplied tag. The shorter overloads fill in defaults and delegate
 * to one of the methods that actually create and register the bitmap.
 */
package com.valtarix.android.foundation.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.valtarix.android.foundation.JarEnv;

public class OBBitmap {
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter, String tag) {
		Bitmap b = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
		if (b != null) {
			JarEnv.refBitmap(b, tag);
		}
		return b;
	}

	public static Bitmap createBitmap(Bitmap source, String tag) {
		// Covers the whole source, from (0, 0) to its full width and height.
		return createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), tag);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, String tag) {
		return createBitmap(source, x, y, width, height, null, false, tag);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter, String tag) {
		Bitmap b = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		if (b != null) {
			JarEnv.refBitmap(b, tag);
		}
		return b;
	}

	public static Bitmap createBitmap(int[] colors, int offset, int stride, int width, int height, Bitmap.Config config, String tag) {
		return createBitmap(null, colors, offset, stride, width, height, config, tag);
	}

	public static Bitmap createBitmap(DisplayMetrics display, int[] colors, int offset, int stride, int width, int height, Bitmap.Config config, String tag) {
		Bitmap b = Bitmap.createBitmap(display, colors, offset, stride, width, height, config);
		if (b != null) {
			JarEnv.refBitmap(b, tag);
		}
		return b;
	}

	public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config, String tag) {
		// Uses offset 0 and a stride equal to the width, so colors is read as tightly packed rows
		// of width pixels; a 4x3 bitmap, for example, needs 12 entries.
		return createBitmap(null, colors, 0, width, width, height, config, tag);
	}

	public static Bitmap createBitmap(DisplayMetrics display, int colors[], int width, int height, Bitmap.Config config, String tag) {
		return createBitmap(display, colors, 0, width, width, height, config, tag);
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config, String tag) {
		Bitmap b = Bitmap.createBitmap(width, height, config);
		if (b != null) {
			JarEnv.refBitmap(b, tag);
		}
		return b;
	}
}
