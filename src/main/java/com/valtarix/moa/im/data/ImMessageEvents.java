/*
 * Event classes for the default EventBus, where subscribers pick events by class. Most are
 * immutable and filled from constructor arguments. The conversation events share a base that
 * carries the conversation type and target id, so one handler can filter by conversation. The
 * callbacks in the im package post MessageRecalled, ConversationRemoved and
 * ConversationTopChanged.
 */
package com.valtarix.moa.im.data;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import java.util.HashMap;

/**
 * The IM events posted on ImManager's bus (the default EventBus).
 */
public class ImMessageEvents {

    /** The result of connecting to the IM server; the login screen waits for it. */
    public static class LoginEvent {
        private final boolean success;

        private LoginEvent(boolean success) {
            this.success = success;
        }

        /**
         * The only way to build one, since the constructor is private.
         */
        public static LoginEvent create(boolean success) {
            return new LoginEvent(success);
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /** A received message; left is how many more of the same batch follow it. */
    public static class ConversationEntry {
        private final Message message;
        private final int left;

        /**
         * left counts down through a batch; 0 marks the last message, after which nothing more of
         * that batch follows.
         */
        public ConversationEntry(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }

        /** The conversation the message belongs to. */
        public ConversationInfo getConversation() {
            // Builds a new ConversationInfo on each call, so the result is never equal to a stored
            // one; compare by type and target id instead.
            return ConversationInfo.obtain(message.getConversationType(), message.getTargetId());
        }
    }

    /** Upload progress of a message being sent. */
    public static class EmptyResult {
        /**
         * Filled through setters, unlike the other events, so the message stays null and the
         * progress 0 until they run.
         */
        private Message message;
        private int progress;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /** A media download's progress or end: status SUCCESS, PROGRESS, CANCELED or ERROR. */
    public static class DownloadEvent {
        /**
         * Status codes to compare getStatus against; progress is a separate field.
         */
        public static final int SUCCESS = 100;
        public static final int PROGRESS = 101;
        public static final int CANCELED = 102;
        public static final int ERROR = 103;
        private final Message message;
        private final int status;
        private final int progress;

        public DownloadEvent(Message message, int status, int progress) {
            this.message = message;
            this.status = status;
            this.progress = progress;
        }

        public Message getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public int getProgress() {
            return progress;
        }
    }

    /** A persisted message failed to send. */
    public static class MessageErrorEvent {
        private final Message message;

        public MessageErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** The message with this id was recalled and is now the recall notice. */
    public static class MessageRecalled {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;

        /**
         * RecallMessageCallback posts this with the recalled message's local id and the notice the
         * server returned.
         */
        public MessageRecalled(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    /** The peer read a message of the user's. */
    public static class ReadReceiptReceived {
        private final Message message;

        public ReadReceiptReceived(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** The messages with these ids were deleted. */
    public static class MessagesDeleted {
        private final int[] messageIds;

        public MessagesDeleted(int[] messageIds) {
            // Keeps the array that was passed in, not a copy, so any later change by the poster
            // shows to subscribers.
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** An event about one conversation. */
    public static class ConversationEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;

        /**
         * Package-private, so only the subclasses here create it. Under EventBus's default event
         * inheritance, a subscriber for ConversationEvent receives every subclass.
         */
        ConversationEvent(Conversation.ConversationType conversationType, String targetId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    public static class NotificationStatusChanged extends ConversationEvent {
        private final Conversation.ConversationNotificationStatus status;

        /**
         * The arguments come target id first, then type, which is the reverse of the other
         * conversation events.
         */
        public NotificationStatusChanged(String targetId, Conversation.ConversationType conversationType, Conversation.ConversationNotificationStatus status) {
            super(conversationType, targetId);
            this.status = status;
        }

        public Conversation.ConversationNotificationStatus getStatus() {
            return status;
        }
    }

    /** The sender of the message with this uid asks for a read receipt. */
    public static class MessageReceiptRequest extends ConversationEvent {
        public MessageReceiptRequest(Conversation.ConversationType conversationType, String targetId, String messageUid) {
            super(conversationType, targetId);
        }
    }

    /** Who read the user's message with this uid, and when. */
    public static class MessageReceiptResponse extends ConversationEvent {
        public MessageReceiptResponse(Conversation.ConversationType conversationType, String targetId, String messageUid, HashMap<String, Long> respondUserIds) {
            super(conversationType, targetId);
        }
    }

    /** The conversation was read on another device of the user's. */
    public static class SyncReadStatusEvent extends ConversationEvent {
        public SyncReadStatusEvent(Conversation.ConversationType conversationType, String targetId) {
            super(conversationType, targetId);
        }
    }

    public static class ConversationRemoved extends ConversationEvent {
        /**
         * RemoveConversationCallback posts this only when the removal result is TRUE, and that
         * includes each removal made by ImManager.clearConversations.
         */
        public ConversationRemoved(Conversation.ConversationType conversationType, String targetId) {
            super(conversationType, targetId);
        }
    }

    public static class ConversationTopChanged extends ConversationEvent {
        private final boolean top;

        /**
         * top is the state that was asked for; SetConversationToTopCallback posts the event after
         * any successful result.
         */
        public ConversationTopChanged(Conversation.ConversationType conversationType, String targetId, boolean top) {
            super(conversationType, targetId);
            this.top = top;
        }

        public boolean isTop() {
            return top;
        }
    }

    /** All messages of the conversation were deleted. */
    public static class MessagesCleared extends ConversationEvent {
        public MessagesCleared(Conversation.ConversationType conversationType, String targetId) {
            super(conversationType, targetId);
        }
    }

    /** The conversation's messages were marked read. */
    public static class UnreadCleared extends ConversationEvent {
        public UnreadCleared(Conversation.ConversationType conversationType, String targetId) {
            super(conversationType, targetId);
        }
    }
}
