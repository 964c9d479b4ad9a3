/*
 * Applies the result of the status check started after a failed delete-collected-user request to
 * the friend detail activity's collection switch. The switch is reached through the unblock
 * callback and switch listener chain.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class FriendUnblockSettingCallback implements CollectedRequestManager.CheckCollectedUserListener {
    final FriendUnblockCallback unblockCallback;

    FriendUnblockSettingCallback(FriendUnblockCallback friendUnblockCallback) {
        this.unblockCallback = friendUnblockCallback;
    }

    @Override
    public void onSuccess(boolean collected, boolean hasCollected, long userId) {
        // The switch can be null, so each update checks for it first.
        if (this.unblockCallback.switchListener.activity.collectionSwitch != null) {
            this.unblockCallback.switchListener.activity.collectionSwitch.setChecked(collected);
        }
    }

    @Override
    public void onFailed(int requestCode, int errorCode, int message, String data) {
        this.unblockCallback.switchListener.activity.showRequestFail(requestCode, errorCode, message, data, false);
        if (this.unblockCallback.switchListener.activity.collectionSwitch != null) {
            // If the check fails, the switch is set back on, the state it had before the delete
            // attempt.
            this.unblockCallback.switchListener.activity.collectionSwitch.setChecked(true);
        }
    }
}
