package com.valtarix.moa.im.ui;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * Cancel-button callback for the quit-group prompt; its onClick body is empty, so the group is
 * left as it is.
 */
class GroupQuitCancelListener implements CustomPromptDialog.ButtonCallback {
    final GroupDetailActivity activity;

    GroupQuitCancelListener(GroupDetailActivity groupDetailActivity) {
        this.activity = groupDetailActivity;
    }

    @Override
    public void onClick() {
    }
}
