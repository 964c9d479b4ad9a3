/*
 * Receives the wheel together with its previous and new current item indexes.
 */
package com.valtarix.moa.widget.wheelview;

/**
 * Told whenever a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
