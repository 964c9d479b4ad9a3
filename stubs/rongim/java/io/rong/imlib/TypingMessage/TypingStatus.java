// Stand-in for the IM SDK (io.rong.*): one user typing in a conversation (RongIMClient.TypingStatusListener).
package io.rong.imlib.TypingMessage;

public class TypingStatus {
	private final String userId;
	private final String typingContentType;
	private final long sentTime;

	public TypingStatus(String userId, String typingContentType, long sentTime) {
		this.userId = userId;
		this.typingContentType = typingContentType;
		this.sentTime = sentTime;
	}

	public String getUserId() {
		return userId;
	}

	/** What is being typed, as the typing user's client gave it to sendTypingStatus. */
	public String getTypingContentType() {
		return typingContentType;
	}

	public long getSentTime() {
		return sentTime;
	}
}
