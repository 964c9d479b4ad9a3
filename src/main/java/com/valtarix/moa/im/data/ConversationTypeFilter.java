/*
 * Decides whether a message belongs to a chosen set of conversation types. The level set at
 * construction picks the rule in accepts: ALL passes everything, CONVERSATION_TYPE checks
 * membership in the list, and NONE rejects everything.
 */
package com.valtarix.moa.im.data;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationTypeFilter {

    public enum Level {
        ALL, CONVERSATION_TYPE, NONE
    }

    Level level;

    List<Conversation.ConversationType> conversationTypes = new ArrayList<Conversation.ConversationType>();

    private ConversationTypeFilter(Conversation.ConversationType... types) {
        conversationTypes.addAll(Arrays.asList(types));
        level = Level.CONVERSATION_TYPE;

    }

    private ConversationTypeFilter() {
        level = Level.ALL;
    }

    /**
     * Called with no arguments, the list stays empty, so accepts rejects every message.
     */
    public static ConversationTypeFilter of(Conversation.ConversationType... types) {
        return new ConversationTypeFilter(types);
    }


    public Level getLevel() {
        return level;
    }

    /**
     * Returns the internal list itself, so a caller that changes it also changes what accepts lets
     * through.
     */
    public List<Conversation.ConversationType> getConversationTypes() {
        return conversationTypes;
    }

    public boolean accepts(Message message) {
        if (level == Level.ALL) {
            return true;
        } else if (level == Level.CONVERSATION_TYPE) {
            return conversationTypes.contains(message.getConversationType());
        } else {
            return false;
        }
    }

}
