/*
 * Applies the result of the status check started after a failed add-collected-user request to the
 * friend detail activity's collection switch. The switch is reached through the block callback and
 * switch listener chain.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class FriendBlockSettingCallback implements CollectedRequestManager.CheckCollectedUserListener {
    final FriendBlockCallback blockCallback;

    FriendBlockSettingCallback(FriendBlockCallback friendBlockCallback) {
        this.blockCallback = friendBlockCallback;
    }

    @Override
    public void onSuccess(boolean collected, boolean hasCollected, long userId) {
        // The switch can be null, so each update checks for it first.
        if (this.blockCallback.switchListener.activity.collectionSwitch != null) {
            this.blockCallback.switchListener.activity.collectionSwitch.setChecked(collected);
        }
    }

    @Override
    public void onFailed(int requestCode, int errorCode, int message, String data) {
        this.blockCallback.switchListener.activity.showRequestFail(requestCode, errorCode, message, data, false);
        if (this.blockCallback.switchListener.activity.collectionSwitch != null) {
            // If the check itself fails, the switch is set off, the state it had before the add
            // attempt.
            this.blockCallback.switchListener.activity.collectionSwitch.setChecked(false);
        }
    }
}
