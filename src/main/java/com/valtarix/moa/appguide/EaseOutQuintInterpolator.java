/*
 * Ease-out quintic curve f(t) = (t-1)^5 + 1, fast at the start and slow at the end; for example
 * f(0.5) = 0.96875.
 */
package com.valtarix.moa.appguide;

import android.view.animation.Interpolator;

/**
 * 缓动算法，实现出现效果.
 * 
 */
final class EaseOutQuintInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		float t0 = t - 1.0f;
		return t0 * t0 * t0 * t0 * t0 + 1.0f;
	}
}
