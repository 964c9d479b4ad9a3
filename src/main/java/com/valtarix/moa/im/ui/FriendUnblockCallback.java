/*
 * Listener for the delete-collected-user request that FriendBlockSwitchListener sends when its
 * switch is turned off. Success only closes the progress dialog. Failure closes it, shows the
 * error and starts a new check-collected-user request. FriendUnblockSettingCallback handles that
 * check and resets the switch to the server's state.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;

class FriendUnblockCallback implements CollectedRequestManager.DelCollectedUserListener {
    final FriendBlockSwitchListener switchListener;

    FriendUnblockCallback(FriendBlockSwitchListener friendBlockSwitchListener) {
        this.switchListener = friendBlockSwitchListener;
    }

    @Override
    public void onSuccess(boolean isSuccess, long userId) {
        this.switchListener.activity.dismissProgressDialog();
    }

    @Override
    public void onFailed(int requestCode, int errorCode, int message, String data) {
        this.switchListener.activity.dismissProgressDialog();
        this.switchListener.activity.showRequestFail(requestCode, errorCode, message, data);
        // Any check still pending is cancelled and its id cleared first, so checkRequestId, shared
        // with the add path, tracks a single check at a time.
        if (this.switchListener.activity.checkRequestId != null) {
            CollectedRequestManager.getInstance().cancel(this.switchListener.activity.checkRequestId.intValue());
            this.switchListener.activity.checkRequestId = null;
        }
        this.switchListener.activity.checkRequestId = CollectedRequestManager.getInstance().checkCollectedUser(this.switchListener.activity.friendId, new FriendUnblockSettingCallback(this));
    }
}
