package com.valtarix.moa;

import io.rong.imlib.RongIMClient;

/**
 * Puts the IM unread count on the main screen's badge; an error counts as no unread messages.
 */
class UnreadCountCallback extends RongIMClient.ResultCallback<Integer> {
    final MainActivity activity;

    UnreadCountCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Integer count) {
        activity.updateBadge(count != null ? count.intValue() : 0);
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        activity.updateBadge(0);
    }
}
