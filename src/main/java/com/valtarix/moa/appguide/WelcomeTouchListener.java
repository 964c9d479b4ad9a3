/*
 * Watches raw touches on the main welcome pager to detect a leftward swipe off the last real page.
 * From that it hides the indicator and schedules the switch out of the guide. It always returns
 * false, so the pager still gets every event and pages as usual.
 */
package com.valtarix.moa.appguide;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸监听器
 */
class WelcomeTouchListener implements View.OnTouchListener {

    final WelcomeGuideActivity activity;

    WelcomeTouchListener(WelcomeGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //此处是捕捉按下时的X坐标值
                activity.touchStartX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 20 px left of the press on page count-2 (page 1 of 3)
                // triggers the switch; for example a press at 500 and a release at 470 gives 30.
                if (activity.touchStartX - event.getX() > 20
                        && activity.currentPosition == activity.imageAdapter.getCount() - 2) {
                    activity.delaySwitchToMainUI();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The indicator is hidden while dragging off page 1 toward the exit page, or once
                // the exit page itself is current, and shown again otherwise.
                if ((activity.touchStartX - event.getX() > 20 && activity.currentPosition == activity.imageAdapter.getCount() - 2)
                        || activity.currentPosition > activity.imageAdapter.getCount() - 2) {
                    if (activity.indicator != null) {
                        activity.indicator.setVisibility(View.GONE);
                    }
                } else {
                    if (activity.indicator != null) {
                        activity.indicator.setVisibility(View.VISIBLE);
                    }
                }
                // A drag of over 200 px schedules the switch before the finger lifts; the
                // switchScheduled guard stops repeated scheduling.
                if (activity.touchStartX - event.getX() > 200
                        && activity.currentPosition == activity.imageAdapter.getCount() - 2) {
                    activity.delaySwitchToMainUI();
                }
                break;
        }
        return false;
    }

}
