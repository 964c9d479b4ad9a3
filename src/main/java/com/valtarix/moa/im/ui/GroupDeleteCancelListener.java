package com.valtarix.moa.im.ui;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * Dialog button callback for a group-delete prompt; its onClick body is empty, so pressing it
 * changes nothing.
 */
class GroupDeleteCancelListener implements CustomPromptDialog.ButtonCallback {
    final GroupDetailActivity activity;

    GroupDeleteCancelListener(GroupDetailActivity groupDetailActivity) {
        this.activity = groupDetailActivity;
    }

    @Override
    public void onClick() {
    }
}
