/*
 * Immutable pair of type and target id, and obtain makes a new object on every call. equals and
 * hashCode are not overridden, so two infos for the same conversation are different objects. To
 * find one in getConversationInfos, compare type and target id, and to remove one, pass the very
 * instance that was added.
 */
package com.valtarix.moa.im.data;

import com.valtarix.moa.im.RongIM;

import io.rong.imlib.model.Conversation;

/**
 * A conversation by type and target id: one that is open on screen (ImManager.getConversationInfos),
 * the conversation of a received message, or the target of an '@' typed in a group.
 */
public class ConversationInfo implements RongIM.MentionTarget {
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    private ConversationInfo(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public static ConversationInfo obtain(Conversation.ConversationType conversationType, String targetId) {
        return new ConversationInfo(conversationType, targetId);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
