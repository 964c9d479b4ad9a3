/*
 * Value type that turns a conversation into one string for caches and back again. Instances come
 * only from of and fromKey, and both fields are fixed once set.
 */
package com.valtarix.moa.im.data;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * A conversation named by target id and type, and the string key it is cached under
 * ("targetId|type"); fromKey reads such a key back.
 */
public class ConversationData {
    private static final char SEPARATOR = '|';
    private final String targetId;
    private final Conversation.ConversationType conversationType;

    private ConversationData(String targetId, Conversation.ConversationType conversationType) {
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    public static ConversationData of(String targetId, Conversation.ConversationType conversationType) {
        return new ConversationData(targetId, conversationType);
    }

    /**
     * Returns null for a key that getKey did not make: no separator, no target id or an unknown type.
     */
    public static ConversationData fromKey(String key) {
        // lastIndexOf lets a target id contain the separator, so a|b|private splits into target
        // a|b and type private. An index of -1 means no separator or a null key, and 0 means an
        // empty target id.
        int index = key == null ? -1 : key.lastIndexOf(SEPARATOR);
        if (index <= 0) {
            return null;
        }
        try {
            // The round trip depends on getName matching the enum constant's name apart from case.
            // An empty or unknown type name after the separator makes valueOf throw, and that
            // becomes null.
            return new ConversationData(key.substring(0, index),
                    Conversation.ConversationType.valueOf(key.substring(index + 1).toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() {
        return targetId + SEPARATOR + conversationType.getName();
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }
}
