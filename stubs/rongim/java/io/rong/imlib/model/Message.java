// Stand-in for the IM SDK (io.rong.*): a message of a conversation, as stored for one user.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

public class Message implements Parcelable {
	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED, READ
	}

	public enum MessageDirection {
		SEND, RECEIVE
	}

	public enum ReceivedStatus {
		UNREAD, READ
	}

	private int messageId;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private String uId;
	private String objectName;
	private MessageContent content;
	private MessageDirection messageDirection;
	private SentStatus sentStatus;
	private ReceivedStatus receivedStatus;
	private long sentTime;
	private long receivedTime;

	public Message() {
	}

	/** A new message to send: its id, sender and times are set when it is sent or inserted. */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.setContent(content);
		message.messageDirection = MessageDirection.SEND;
		return message;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	/** The id the server gave the message when it was sent; the same on every user's copy. */
	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	/** The @MessageTag value of the content. */
	public String getObjectName() {
		return objectName;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
		MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
		this.objectName = tag == null ? null : tag.value();
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public ReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(ReceivedStatus receivedStatus) {
		this.receivedStatus = receivedStatus;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(messageId);
		dest.writeString(conversationType == null ? null : conversationType.name());
		dest.writeString(targetId);
		dest.writeString(senderUserId);
		dest.writeString(uId);
		dest.writeParcelable(content, flags);
		dest.writeString(messageDirection == null ? null : messageDirection.name());
		dest.writeString(sentStatus == null ? null : sentStatus.name());
		dest.writeString(receivedStatus == null ? null : receivedStatus.name());
		dest.writeLong(sentTime);
		dest.writeLong(receivedTime);
	}

	public Message(Parcel in) {
		messageId = in.readInt();
		String type = in.readString();
		conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
		targetId = in.readString();
		senderUserId = in.readString();
		uId = in.readString();
		setContent((MessageContent) in.readParcelable(Message.class.getClassLoader()));
		String direction = in.readString();
		messageDirection = direction == null ? null : MessageDirection.valueOf(direction);
		String sent = in.readString();
		sentStatus = sent == null ? null : SentStatus.valueOf(sent);
		String received = in.readString();
		receivedStatus = received == null ? null : ReceivedStatus.valueOf(received);
		sentTime = in.readLong();
		receivedTime = in.readLong();
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
