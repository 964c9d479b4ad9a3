package com.valtarix.moa;

import com.valtarix.moa.im.RongIM;

/**
 * Updates the main screen's badge whenever the IM unread count changes.
 */
class MainUnreadListener implements RongIM.UnreadCountListener {
    final MainActivity activity;

    MainUnreadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        activity.updateBadge(unreadCount);
    }
}
