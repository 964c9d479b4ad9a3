/*
 * Each time the wheel changes, stores its new value in the date picker's selectedPosition. The old
 * value and the wheel argument are not used.
 */
package com.valtarix.moa.widget;

import com.valtarix.moa.widget.wheelview.OnWheelChangedListener;
import com.valtarix.moa.widget.wheelview.WheelView;

class WheelPositionListener implements OnWheelChangedListener {
    final DatePickerPopWindow owner;

    WheelPositionListener(DatePickerPopWindow popWindow) {
        owner = popWindow;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        owner.selectedPosition = newValue;
    }
}
