/*
 * Forwards only the typing notices that belong to the chat the activity has open, as an empty
 * message to the activity's typingHandler. The handler changes the title, so this callback never
 * touches views itself.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;

import java.util.Collection;

/**
 * Turns typing notices of the open chat into title messages for ConversationActivity's handler:
 * voice content shows "speaking", any other content "typing", and an empty set the chat name.
 */
class TypingStatusListener implements RongIMClient.TypingStatusListener {
    final ConversationActivity activity;

    TypingStatusListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
        // Notices for another type or another target are dropped, and so are notices without a
        // target id.
        if (type != activity.conversationType || targetId == null || !targetId.equals(activity.targetId)) {
            return;
        }
        int what = ConversationActivity.SET_TARGET_ID_TITLE;
        if (typingStatusSet != null && !typingStatusSet.isEmpty()) {
            // Only the first status in the set decides. When several people type at once, the
            // set's iteration order picks the title.
            String contentType = typingStatusSet.iterator().next().getTypingContentType();
            what = "RC:VcMsg".equals(contentType) ? ConversationActivity.SET_VOICE_TYPING_TITLE : ConversationActivity.SET_TEXT_TYPING_TITLE;
        }
        activity.typingHandler.sendEmptyMessage(what);
    }
}
