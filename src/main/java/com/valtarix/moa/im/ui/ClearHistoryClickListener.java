/*
 * Shows a confirmation prompt when the friend detail screen's clear-history view is clicked. The
 * confirm button leads to deletion and the cancel button to a no-op.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import com.valtarix.moa.widget.CustomPromptDialog;

class ClearHistoryClickListener implements View.OnClickListener {
    final FriendDetailActivity activity;

    ClearHistoryClickListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onClick(View v) {
        // Both button listeners receive this instance, which lets them reach the activity and its
        // friendId. The text asks whether to delete the chat history.
        CustomPromptDialog.createDialog(this.activity).setContentText("确定删除聊天记录吗?").setPositiveButton("确定", new ClearHistoryConfirmListener(this)).setNegativeButton("取消", new ClearHistoryCancelListener(this)).show();
    }
}
