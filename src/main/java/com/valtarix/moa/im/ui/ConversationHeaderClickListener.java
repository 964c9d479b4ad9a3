/*
 * Forwards a click on the conversation screen's header to ConversationActivity.openDetail, keeping
 * the activity only for that call.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

class ConversationHeaderClickListener implements View.OnClickListener {
    final ConversationActivity activity;

    ConversationHeaderClickListener(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openDetail();
    }
}
