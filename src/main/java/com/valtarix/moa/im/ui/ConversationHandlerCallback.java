/*
 * Maps the chat screen's handler messages to title changes on ConversationActivity: the target-id
 * message rebuilds the title from the conversation type and target, and the two typing messages
 * show the stored typing texts. Returning true marks a message as handled; any other what returns
 * false so it can be handled elsewhere.
 */
package com.valtarix.moa.im.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Title updates of the chat screen: the name of the chat, or a notice while the other side types
 * or speaks.
 */
class ConversationHandlerCallback implements Handler.Callback {
    final ConversationActivity activity;

    ConversationHandlerCallback(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ConversationActivity.SET_TARGET_ID_TITLE:
                activity.updateTitle(activity.conversationType, activity.targetId);
                return true;
            case ConversationActivity.SET_TEXT_TYPING_TITLE:
                activity.setHeaderTitle(activity.typingText);
                return true;
            case ConversationActivity.SET_VOICE_TYPING_TITLE:
                activity.setHeaderTitle(activity.voiceTypingText);
                return true;
            default:
                return false;
        }
    }
}
