/*
 * Routes taps on the two header rows of the conversation list. The backlog row starts
 * BacklogActivity and the alarm row starts MessageBoxActivity, each from the fragment's activity
 * with no extras.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.R;
import com.valtarix.moa.workflow.ui.BacklogActivity;
import com.valtarix.moa.workflow.ui.MessageBoxActivity;

/**
 * Taps on the chat tab's header: the to-do row opens the to-dos, the reminder row the message box.
 */
class ConversationListHeaderClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    ConversationListHeaderClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id match no case and do nothing.
        switch (v.getId()) {
            case R.id.ll_message_list_backlog:
                OBActivityHelper.showActivity(fragment.getActivity(), BacklogActivity.class, null);
                break;
            case R.id.ll_message_list_alarm:
                OBActivityHelper.showActivity(fragment.getActivity(), MessageBoxActivity.class, null);
                break;
        }
    }
}
