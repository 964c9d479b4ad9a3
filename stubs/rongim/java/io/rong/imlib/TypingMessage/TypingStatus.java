// Stand-in for the IM SDK (io.rong.*): one user typing in a conversation (RongIMClient.TypingStatusListener).
package io.rong.imlib.TypingMessage;

/**
 * Keeps only the content type; the SDK's TypingStatus also carries the typing user's id and its
 * sent time.
 */
public class TypingStatus {
	private final String typingContentType;

	public TypingStatus(String typingContentType) {
		this.typingContentType = typingContentType;
	}

	/** What is being typed, as the typing user's client gave it to sendTypingStatus. */
	public String getTypingContentType() {
		return typingContentType;
	}
}
