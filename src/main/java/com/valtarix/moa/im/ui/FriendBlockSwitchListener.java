/*
 * Reacts to the friend detail collection switch. Turning it on sends an add-collected-user request
 * handled by FriendBlockCallback, and turning it off sends a delete request handled by
 * FriendUnblockCallback. Both show a progress dialog first, and the request ids are kept on
 * FriendDetailActivity.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.widget.SwitchButton;

class FriendBlockSwitchListener implements SwitchButton.OnCheckedChangeListener {
    final FriendDetailActivity activity;

    FriendBlockSwitchListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            this.activity.showProgressDialog(0);
            // An add request still recorded is cancelled before the new one, so collectRequestId
            // holds only the latest add request.
            if (this.activity.collectRequestId != null) {
                CollectedRequestManager.getInstance().cancel(this.activity.collectRequestId.intValue());
                this.activity.collectRequestId = null;
            }
            this.activity.collectRequestId = CollectedRequestManager.getInstance().addCollectedUser(this.activity.friendId, new FriendBlockCallback(this));
            return;
        }
        this.activity.showProgressDialog(0);
        // The off path does the same cancel-then-replace step with uncollectRequestId for delete
        // requests.
        if (this.activity.uncollectRequestId != null) {
            CollectedRequestManager.getInstance().cancel(this.activity.uncollectRequestId.intValue());
            this.activity.uncollectRequestId = null;
        }
        this.activity.uncollectRequestId = CollectedRequestManager.getInstance().delCollectedUser(this.activity.friendId, new FriendUnblockCallback(this));
    }
}
