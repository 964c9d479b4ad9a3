/*
 * Handles the initial check of whether the friend is collected. On success, the first flag sets
 * the friend detail collection switch if that switch exists. On failure, the error goes to
 * showRequestFail with an extra false argument, and the switch is left unchanged.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class FriendRequestCallback implements CollectedRequestManager.CheckCollectedUserListener {
    final FriendDetailActivity activity;

    FriendRequestCallback(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onSuccess(boolean hasCollected, boolean hasCollectedByMe, long userId) {
        if (this.activity.collectionSwitch != null) {
            this.activity.collectionSwitch.setChecked(hasCollected);
        }
    }

    @Override
    public void onFailed(int requestCode, int errorCode, int message, String data) {
        this.activity.showRequestFail(requestCode, errorCode, message, data, false);
    }
}
