// Stand-in for the IM SDK (io.rong.*): a conversation of one user, as the store describes it.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
	/**
	 * Lacks the SDK's NONE, DISCUSSION and PUSH_SERVICE types and each type's numeric getValue.
	 * The lower-case names match the SDK's.
	 */
	public enum ConversationType {
		PRIVATE, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

		/** The lower-case name; valueOf(getName().toUpperCase()) gives the type back. */
		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * The SDK's status also has getValue, with DO_NOT_DISTURB as 0 and NOTIFY as 1; this enum has
	 * only the names.
	 */
	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB, NOTIFY
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private int unreadMessageCount;
	private boolean top;
	private String draft;
	private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
	private MessageContent latestMessage;
	private String senderUserId;
	private Message.SentStatus sentStatus;
	private long sentTime;

	public Conversation() {
	}

	public static Conversation obtain(ConversationType type, String targetId, String title) {
		Conversation conversation = new Conversation();
		conversation.conversationType = type;
		conversation.targetId = targetId;
		conversation.conversationTitle = title;
		return conversation;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public ConversationNotificationStatus getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	/** Content of the latest message, null when the conversation holds none. */
	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}

	/** Sender of the latest message. */
	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	/** Sent status of the latest message. */
	public Message.SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(Message.SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	/** Time of the latest message, or of the conversation's creation when it holds none. */
	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}
}
