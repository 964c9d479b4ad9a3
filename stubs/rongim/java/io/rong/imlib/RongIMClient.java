// Stand-in for the IM SDK (io.rong.*): the IM client, working on the in-process store RongStore (see its rules).
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every callback and listener runs on the main thread (posted to the main Looper), after the call
 * that caused it has returned.
 */
public class RongIMClient {
	private static final RongIMClient INSTANCE = new RongIMClient();
	private static final String TAG = "RongIMClient";

	private static OnReceiveMessageListener receiveListener;
	private static ReadReceiptListener readReceiptListener;
	private static RecallMessageListener recallListener;
	private static ConnectionStatusListener connectionListener;
	private static TypingStatusListener typingListener;
	private static SyncConversationReadStatusListener syncReadListener;
	/** Downloads running (by message id), and those asked to stop. */
	private static final Set<Integer> downloading = Collections.synchronizedSet(new HashSet<Integer>());
	private static final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());

	public enum ErrorCode {
		PARAMETER_ERROR, CONNECTION_UNAVAILABLE, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM,
		REJECTED_BY_BLACKLIST, FORBIDDEN_IN_GROUP, FORBIDDEN_IN_CHATROOM, KICKED_FROM_CHATROOM
	}

	public static abstract class ResultCallback<T> {
		/** A holder for a result passed between callbacks. */
		public static class Result<T> {
			public T t;
		}

		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback {
		/** Connected as userId. */
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		/** The token is empty or not one the server issued. */
		public abstract void onTokenIncorrect();
	}

	public static abstract class GetNotificationQuietHoursCallback {
		/** startTime "HH:mm:ss" and the span in minutes; "" and 0 when no quiet hours are set. */
		public abstract void onSuccess(String startTime, int spanMinutes);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode errorCode);

		public abstract void onSuccess(Message message);

		public abstract void onProgress(Message message, int progress);

		/** An error with no message to go with it. */
		public void onError(ErrorCode errorCode) {
			onError(null, errorCode);
		}
	}

	public interface OnReceiveMessageListener {
		/** left: how many received messages follow this one in the same batch. */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	public interface ReadReceiptListener {
		/** The peer has read the conversation; message is the latest of yours they read. */
		void onReadReceiptReceived(Message message);

		void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

		void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId,
				HashMap<String, Long> respondUserIdList);
	}

	public interface RecallMessageListener {
		void onMessageRecalled(int messageId, RecallNotificationMessage recallNotificationMessage);
	}

	public interface SyncConversationReadStatusListener {
		/** The conversation was read on another client of the connected user. */
		void onSyncConversationReadStatus(Conversation.ConversationType type, String targetId);
	}

	public interface TypingStatusListener {
		void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
	}

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	/** The context given to init, or null before it. */
	public static Context getContext() {
		return RongStore.context;
	}

	public static void init(Context context, String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("appKey is empty");
		}
		RongStore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Lets messages of this content type be decoded when received. */
	public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
		if (type.getAnnotation(MessageTag.class) == null) {
			throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
		}
		RongStore.register(type);
	}

	// ---- connection ----

	public static void connect(final String token, final ConnectCallback callback) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				String userId = RongStore.userOfToken(token);
				if (userId == null) {
					RLog.w(TAG, "connect: token incorrect");
					if (callback != null) {
						callback.onTokenIncorrect();
					}
					return;
				}
				if (RongStore.connectedUser != null) {
					RongStore.connectedUser = null;
					changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
				}
				changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
				RongStore.currentUser = userId;
				RongStore.connectedUser = userId;
				changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
				if (callback != null) {
					callback.onSuccess(userId);
				}
				deliverPending(userId);
			}
		});
	}

	public void disconnect() {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				close(false);
			}
		});
	}

	/** Disconnects and forgets the user. */
	public void logout() {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				close(true);
			}
		});
	}

	private static void close(boolean forget) {
		boolean wasConnected = RongStore.connectedUser != null;
		RongStore.connectedUser = null;
		if (forget) {
			RongStore.currentUser = null;
		}
		if (wasConnected) {
			changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
		}
	}

	private static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
		RongStore.status = status;
		if (connectionListener != null) {
			connectionListener.onChanged(status);
		}
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongStore.status;
	}

	/** The connected user, or the last one until logout; null before any connect. */
	public String getCurrentUserId() {
		return RongStore.currentUser;
	}

	/** Server time minus this device's time: the store runs on this process's clock. */
	public long getDeltaTime() {
		return 0;
	}

	// ---- listeners ----

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setReadReceiptListener(ReadReceiptListener listener) {
		readReceiptListener = listener;
	}

	public static void setRecallMessageListener(RecallMessageListener listener) {
		recallListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionListener = listener;
	}

	public static void setTypingStatusListener(TypingStatusListener listener) {
		typingListener = listener;
	}

	public void setSyncConversationReadStatusListener(SyncConversationReadStatusListener listener) {
		syncReadListener = listener;
	}

	static void clearListeners() {
		receiveListener = null;
		readReceiptListener = null;
		recallListener = null;
		connectionListener = null;
		typingListener = null;
		syncReadListener = null;
	}

	/** Hands what waits for user to the receive listener, if user is still the connected one. */
	static void deliverPending(String user) {
		if (!user.equals(RongStore.connectedUser)) {
			return;
		}
		List<Message> pending = RongStore.takePending(user);
		for (int i = 0; i < pending.size(); i++) {
			if (receiveListener != null) {
				receiveListener.onReceived(RongStore.copy(pending.get(i)), pending.size() - 1 - i);
			}
		}
	}

	static void dispatchReadReceipt(final Message message) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				if (readReceiptListener != null) {
					readReceiptListener.onReadReceiptReceived(message);
				}
			}
		});
	}

	static void dispatchSyncReadStatus(final Conversation.ConversationType type, final String targetId) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				if (syncReadListener != null) {
					syncReadListener.onSyncConversationReadStatus(type, targetId);
				}
			}
		});
	}

	static void dispatchRecalled(final int messageId, final RecallNotificationMessage notice) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				if (recallListener != null) {
					recallListener.onMessageRecalled(messageId, notice);
				}
			}
		});
	}

	static void dispatchTyping(final Conversation.ConversationType type, final String targetId, final TypingStatus status) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				if (typingListener != null) {
					typingListener.onTypingStatusChanged(type, targetId, Collections.singletonList(status));
				}
			}
		});
	}

	// ---- the calls on the store, answered on the main thread ----

	/** What a call finds for the current user; throws Refusal to answer an error. */
	private interface Query<T> {
		T answer(String user);
	}

	private static final class Refusal extends RuntimeException {
		final ErrorCode code;

		Refusal(ErrorCode code) {
			super(code.name());
			this.code = code;
		}
	}

	private static <T> void ask(final ResultCallback<T> callback, final Query<T> query) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				String user = RongStore.currentUser;
				T value;
				try {
					if (user == null) {
						throw new Refusal(ErrorCode.CONNECTION_UNAVAILABLE);
					}
					synchronized (RongStore.class) {
						value = query.answer(user);
					}
				} catch (Refusal refusal) {
					if (callback != null) {
						callback.onError(refusal.code);
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess(value);
				}
			}
		});
	}

	private static void act(final OperationCallback callback, final Query<Boolean> query) {
		ask(new ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean done) {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				if (callback != null) {
					callback.onError(errorCode);
				}
			}
		}, query);
	}

	/** The current user's conversation, synchronously; null when they have none with that target. */
	public Conversation getConversation(Conversation.ConversationType type, String targetId) {
		String user = RongStore.currentUser;
		synchronized (RongStore.class) {
			RongStore.Conv conv = user == null ? null : RongStore.conv(user, type, targetId, false);
			return conv == null ? null : RongStore.describe(user, conv);
		}
	}

	public void getConversation(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Conversation> callback) {
		ask(callback, new Query<Conversation>() {
			@Override
			public Conversation answer(String user) {
				RongStore.Conv conv = RongStore.conv(user, type, targetId, false);
				return conv == null ? null : RongStore.describe(user, conv);
			}
		});
	}

	/** The current user's conversations of these types (all when none given), top ones first, then latest first. */
	public void getConversationList(ResultCallback<List<Conversation>> callback,
			final Conversation.ConversationType... types) {
		ask(callback, new Query<List<Conversation>>() {
			@Override
			public List<Conversation> answer(String user) {
				return RongStore.conversations(user, types);
			}
		});
	}

	/** Answers true when the conversation (with its messages) was there and is removed. */
	public void removeConversation(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				return RongStore.removeConv(user, type, targetId);
			}
		});
	}

	public void setConversationToTop(final Conversation.ConversationType type, final String targetId,
			final boolean isTop, ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RongStore.conv(user, type, targetId, true).top = isTop;
				return true;
			}
		});
	}

	public void getConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		ask(callback, new Query<Conversation.ConversationNotificationStatus>() {
			@Override
			public Conversation.ConversationNotificationStatus answer(String user) {
				return RongStore.notificationStatus(user, type, targetId);
			}
		});
	}

	public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
			final Conversation.ConversationNotificationStatus status,
			ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		ask(callback, new Query<Conversation.ConversationNotificationStatus>() {
			@Override
			public Conversation.ConversationNotificationStatus answer(String user) {
				if (status == null) {
					throw new Refusal(ErrorCode.PARAMETER_ERROR);
				}
				RongStore.setNotificationStatus(user, type, targetId, status);
				return status;
			}
		});
	}

	// ---- unread counts ----

	/** Unread messages of the current user in conversations of these types (all when none given). */
	public void getUnreadCount(ResultCallback<Integer> callback, final Conversation.ConversationType... types) {
		ask(callback, new Query<Integer>() {
			@Override
			public Integer answer(String user) {
				return RongStore.unread(user, types);
			}
		});
	}

	public void getUnreadCount(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Integer> callback) {
		ask(callback, new Query<Integer>() {
			@Override
			public Integer answer(String user) {
				RongStore.Conv conv = RongStore.conv(user, type, targetId, false);
				return conv == null ? 0 : RongStore.unread(conv);
			}
		});
	}

	/**
	 * Marks the conversation read; in a one-to-one conversation the peer's messages become READ and
	 * the peer's read-receipt listener hears of it if the peer is connected. Answers false when the
	 * current user has no such conversation.
	 */
	public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				return RongStore.markRead(user, type, targetId, true);
			}
		});
	}

	// ---- messages ----

	/** Deletes the current user's messages with these ids. */
	public void deleteMessages(final int[] messageIds, ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				if (messageIds == null || messageIds.length == 0) {
					throw new Refusal(ErrorCode.PARAMETER_ERROR);
				}
				RongStore.deleteMessages(user, messageIds);
				return true;
			}
		});
	}

	/** Empties the conversation, which stays; answers false when there is no such conversation. */
	public void clearMessages(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RongStore.Conv conv = RongStore.conv(user, type, targetId, false);
				if (conv == null) {
					return false;
				}
				conv.messages.clear();
				return true;
			}
		});
	}

	/**
	 * Stores content in the current user's conversation without sending it: from senderUserId (the
	 * current user when null), read when received, SENT when the user's own.
	 */
	public void insertMessage(final Conversation.ConversationType type, final String targetId, final String senderUserId,
			final MessageContent content, ResultCallback<Message> callback) {
		ask(callback, new Query<Message>() {
			@Override
			public Message answer(String user) {
				if (type == null || TextUtils.isEmpty(targetId) || !RongStore.persisted(content)) {
					throw new Refusal(ErrorCode.PARAMETER_ERROR);
				}
				Message message = Message.obtain(targetId, type, content);
				String sender = senderUserId == null ? user : senderUserId;
				boolean own = sender.equals(user);
				message.setSenderUserId(sender);
				message.setMessageDirection(own ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
				message.setSentStatus(own ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
				message.setReceivedStatus(own ? null : Message.ReceivedStatus.READ);
				message.setSentTime(System.currentTimeMillis());
				message.setReceivedTime(message.getSentTime());
				return RongStore.copy(RongStore.file(user, message));
			}
		});
	}

	/** Answers false when the current user holds no message with that id. */
	public void setMessageSentStatus(final int messageId, final Message.SentStatus status,
			ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				Message stored = RongStore.find(user, messageId);
				if (stored != null) {
					stored.setSentStatus(status);
				}
				return stored != null;
			}
		});
	}

	/**
	 * The current user's messages of the conversation before oldestMessageId (from the latest when it
	 * is 0 or less), latest first, at most count.
	 */
	public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
			final int oldestMessageId, final int count, ResultCallback<List<Message>> callback) {
		getHistoryMessages(type, targetId, null, oldestMessageId, count, RongCommonDefine.GetMessageDirection.FRONT,
				callback);
	}

	/**
	 * Messages whose content has the @MessageTag value objectName (any when null), from
	 * baseMessageId: FRONT = older ones, latest first; BEHIND = newer ones, earliest first.
	 */
	public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
			final String objectName, final int baseMessageId, final int count,
			final RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
		ask(callback, new Query<List<Message>>() {
			@Override
			public List<Message> answer(String user) {
				RongStore.touch(user, type, targetId);
				return RongStore.history(user, type, targetId, objectName, baseMessageId, count, direction);
			}
		});
	}

	/** The conversation's messages on the server sent before dateTime (any when 0), latest first. */
	public void getRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId,
			final long dateTime, final int count, ResultCallback<List<Message>> callback) {
		ask(callback, new Query<List<Message>>() {
			@Override
			public List<Message> answer(String user) {
				RongStore.touch(user, type, targetId);
				return RongStore.remoteHistory(user, type, targetId, dateTime, count);
			}
		});
	}

	// ---- drafts ----

	public void saveTextMessageDraft(final Conversation.ConversationType type, final String targetId,
			final String content, ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RongStore.conv(user, type, targetId, true).draft = TextUtils.isEmpty(content) ? null : content;
				return true;
			}
		});
	}

	public void getTextMessageDraft(final Conversation.ConversationType type, final String targetId,
			ResultCallback<String> callback) {
		ask(callback, new Query<String>() {
			@Override
			public String answer(String user) {
				RongStore.Conv conv = RongStore.conv(user, type, targetId, false);
				return conv == null ? null : conv.draft;
			}
		});
	}

	/** Answers false when there was no draft. */
	public void clearTextMessageDraft(final Conversation.ConversationType type, final String targetId,
			ResultCallback<Boolean> callback) {
		ask(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RongStore.Conv conv = RongStore.conv(user, type, targetId, false);
				boolean had = conv != null && conv.draft != null;
				if (conv != null) {
					conv.draft = null;
				}
				return had;
			}
		});
	}

	// ---- sending ----

	public void sendMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMessageCallback callback) {
		// pushContent and pushData are ignored in this stub. In the SDK they supply the text and
		// extra data of the push notification that an offline recipient gets.
		send(message, false, media(callback));
	}

	public void sendLocationMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMessageCallback callback) {
		// As in sendMessage, this stub does not use the push text and data.
		send(message, false, media(callback));
	}

	/** Uploads the image (and its thumbnail) first: remote and thumbnail URIs become file:// URIs of the copies. */
	public void sendImageMessage(Message message, String pushContent, String pushData,
			final SendImageMessageCallback callback) {
		// This stub also drops pushContent and pushData here, whereas the SDK puts them into the
		// recipient's push notification.
		send(message, true, callback == null ? null : new IRongCallback.ISendMediaMessageCallback() {
			@Override
			public void onProgress(Message m, int progress) {
				callback.onProgress(m, progress);
			}

			@Override
			public void onCanceled(Message m) {
			}

			@Override
			public void onAttached(Message m) {
				callback.onAttached(m);
			}

			@Override
			public void onSuccess(Message m) {
				callback.onSuccess(m);
			}

			@Override
			public void onError(Message m, ErrorCode errorCode) {
				callback.onError(m, errorCode);
			}
		});
	}

	/** Uploads the image or file first (see sendImageMessage; a file's URL becomes its copy's file:// URI). */
	public void sendMediaMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMediaMessageCallback callback) {
		// As in sendMessage, the push arguments are dropped.
		send(message, true, callback);
	}

	private static IRongCallback.ISendMediaMessageCallback media(final IRongCallback.ISendMessageCallback callback) {
		if (callback == null || callback instanceof IRongCallback.ISendMediaMessageCallback) {
			return (IRongCallback.ISendMediaMessageCallback) callback;
		}
		return new IRongCallback.ISendMediaMessageCallback() {
			@Override
			public void onProgress(Message message, int progress) {
			}

			@Override
			public void onCanceled(Message message) {
			}

			@Override
			public void onAttached(Message message) {
				callback.onAttached(message);
			}

			@Override
			public void onSuccess(Message message) {
				callback.onSuccess(message);
			}

			@Override
			public void onError(Message message, ErrorCode errorCode) {
				callback.onError(message, errorCode);
			}
		};
	}

	/**
	 * First task: the message is stored as SENDING and onAttached runs; second task: the upload
	 * (with onProgress), the delivery by the store's rules, then onSuccess or onError.
	 */
	private static void send(final Message message, final boolean upload,
			final IRongCallback.ISendMediaMessageCallback callback) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				final String user = RongStore.currentUser;
				ErrorCode refused = null;
				if (message == null || message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())
						|| message.getObjectName() == null) {
					refused = ErrorCode.PARAMETER_ERROR;
				} else if (user == null) {
					refused = ErrorCode.CONNECTION_UNAVAILABLE;
				}
				if (refused != null) {
					if (callback != null) {
						callback.onError(message, refused);
					}
					return;
				}
				RongStore.attach(user, message);
				if (callback != null) {
					callback.onAttached(message);
				}
				RongStore.post(new Runnable() {
					@Override
					public void run() {
						ErrorCode error = null;
						if (!user.equals(RongStore.connectedUser)) {
							error = ErrorCode.CONNECTION_UNAVAILABLE;
						} else if (upload && !upload(message, callback)) {
							error = ErrorCode.PARAMETER_ERROR;
						}
						if (error == null) {
							error = RongStore.deliver(user, message);
						} else {
							RongStore.fail(user, message);
						}
						if (callback != null) {
							if (error == null) {
								callback.onSuccess(message);
							} else {
								callback.onError(message, error);
							}
						}
					}
				});
			}
		});
	}

	private static boolean upload(final Message message, final IRongCallback.ISendMediaMessageCallback callback) {
		RongStore.Progress progress = callback == null ? null : new RongStore.Progress() {
			@Override
			public void onProgress(int percent) {
				callback.onProgress(message, percent);
			}
		};
		try {
			if (message.getContent() instanceof ImageMessage) {
				ImageMessage image = (ImageMessage) message.getContent();
				if (image.getLocalUri() == null) {
					return image.getRemoteUri() != null;
				}
				image.setRemoteUri(Uri.fromFile(RongStore.upload(image.getLocalUri(), progress)));
				Uri thumb = image.getThumUri();
				if (thumb == null || !"file".equals(thumb.getScheme()) || !new File(thumb.getPath()).isFile()) {
					image.setThumUri(image.getRemoteUri());
				} else {
					image.setThumUri(Uri.fromFile(RongStore.upload(thumb, null)));
				}
			} else if (message.getContent() instanceof FileMessage) {
				FileMessage file = (FileMessage) message.getContent();
				if (file.getLocalPath() == null) {
					return file.getFileUrl() != null;
				}
				file.setFileUrl(Uri.fromFile(RongStore.upload(file.getLocalPath(), progress)));
			}
			return true;
		} catch (IOException e) {
			RLog.e(TAG, "upload: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Recalls a message the current user sent: every copy becomes a RecallNotificationMessage, the
	 * recipients' recall listener hears of it when they are connected, and the callback gets the
	 * sender's notice.
	 */
	public void recallMessage(final Message message, String pushContent,
			ResultCallback<RecallNotificationMessage> callback) {
		// This stub ignores pushContent, whereas the SDK shows it as the text of the push
		// notification sent for the recall.
		ask(callback, new Query<RecallNotificationMessage>() {
			@Override
			public RecallNotificationMessage answer(String user) {
				RecallNotificationMessage notice = message == null || message.getUId() == null
						|| !user.equals(message.getSenderUserId()) ? null : RongStore.recall(user, message.getUId());
				if (notice == null) {
					throw new Refusal(ErrorCode.PARAMETER_ERROR);
				}
				return notice;
			}
		});
	}

	public void sendTypingStatus(final Conversation.ConversationType type, final String targetId,
			final String typingContentType) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				String user = RongStore.connectedUser;
				if (user != null && type != null && targetId != null) {
					RongStore.typing(user, type, targetId, typingContentType);
				}
			}
		});
	}

	// ---- media download ----

	/**
	 * Copies the message's uploaded image or file into the current user's download folder, in
	 * steps (onProgress), then sets its local URI / path on the message and the stored copy.
	 */
	public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				MessageContent content = message == null ? null : message.getContent();
				Uri remote = content instanceof ImageMessage ? ((ImageMessage) content).getRemoteUri()
						: content instanceof FileMessage ? ((FileMessage) content).getFileUrl() : null;
				String user = RongStore.currentUser;
				File source = remote == null || !"file".equals(remote.getScheme()) ? null : new File(remote.getPath());
				if (user == null || source == null || !source.isFile()) {
					if (callback != null) {
						callback.onError(message, user == null ? ErrorCode.CONNECTION_UNAVAILABLE : ErrorCode.PARAMETER_ERROR);
					}
					return;
				}
				String name = content instanceof FileMessage && ((FileMessage) content).getName() != null
						? ((FileMessage) content).getName() : source.getName();
				File dest = new File(RongStore.mediaDir("download/" + user), name);
				cancelled.remove(message.getMessageId());
				downloading.add(message.getMessageId());
				try {
					new Download(user, message, source, dest, callback).run();
				} catch (IOException e) {
					downloading.remove(message.getMessageId());
					if (callback != null) {
						callback.onError(message, ErrorCode.PARAMETER_ERROR);
					}
				}
			}
		});
	}

	/** Stops a running download of the message (its callback gets onCanceled); fails when none runs. */
	public void cancelDownloadMediaMessage(final Message message, final OperationCallback callback) {
		RongStore.post(new Runnable() {
			@Override
			public void run() {
				boolean running = message != null && downloading.contains(message.getMessageId());
				if (running) {
					cancelled.add(message.getMessageId());
				}
				if (callback != null) {
					if (running) {
						callback.onSuccess();
					} else {
						callback.onError(ErrorCode.PARAMETER_ERROR);
					}
				}
			}
		});
	}

	/** One 64 KiB step per main-thread task, so that a cancel can come in between. */
	private static final class Download implements Runnable {
		final String user;
		final Message message;
		final File source;
		final File dest;
		final IRongCallback.IDownloadMediaMessageCallback callback;
		final InputStream in;
		final OutputStream out;
		long done;

		Download(String user, Message message, File source, File dest,
				IRongCallback.IDownloadMediaMessageCallback callback) throws IOException {
			this.user = user;
			this.message = message;
			this.source = source;
			this.dest = dest;
			this.callback = callback;
			this.in = new FileInputStream(source);
			this.out = new FileOutputStream(dest);
		}

		@Override
		public void run() {
			int id = message.getMessageId();
			try {
				if (cancelled.remove(id)) {
					finish();
					dest.delete();
					if (callback != null) {
						callback.onCanceled(message);
					}
					return;
				}
				byte[] buffer = new byte[64 * 1024];
				int n = in.read(buffer);
				if (n > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (callback != null) {
						callback.onProgress(message, (int) (done * 100 / Math.max(1, source.length())));
					}
					RongStore.post(this);
					return;
				}
				finish();
			} catch (IOException e) {
				try {
					finish();
				} catch (IOException ignored) {
					// already failing
				}
				if (callback != null) {
					callback.onError(message, ErrorCode.PARAMETER_ERROR);
				}
				return;
			}
			Uri local = Uri.fromFile(dest);
			setLocal(message.getContent(), local);
			synchronized (RongStore.class) {
				Message stored = RongStore.find(user, id);
				if (stored != null) {
					setLocal(stored.getContent(), local);
				}
			}
			if (callback != null) {
				callback.onSuccess(message);
			}
		}

		private void finish() throws IOException {
			downloading.remove(message.getMessageId());
			in.close();
			out.close();
		}

		private static void setLocal(MessageContent content, Uri local) {
			if (content instanceof ImageMessage) {
				((ImageMessage) content).setLocalUri(local);
			} else if (content instanceof FileMessage) {
				((FileMessage) content).setLocalPath(local);
			}
		}
	}

	// ---- quiet hours, customer service, push events ----

	private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):([0-5]\\d):([0-5]\\d)");

	/** startTime "HH:mm:ss", spanMinutes 1..1439; anything else fails with PARAMETER_ERROR. */
	public void setNotificationQuietHours(final String startTime, final int spanMinutes, OperationCallback callback) {
		act(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				Matcher matcher = TIME.matcher(startTime == null ? "" : startTime);
				if (!matcher.matches() || spanMinutes <= 0 || spanMinutes >= 24 * 60) {
					throw new Refusal(ErrorCode.PARAMETER_ERROR);
				}
				RongStore.Box box = RongStore.box(user);
				box.quietStart = startTime;
				box.quietSpan = spanMinutes;
				return true;
			}
		});
	}

	public void getNotificationQuietHours(final GetNotificationQuietHoursCallback callback) {
		ask(new ResultCallback<RongStore.Box>() {
			@Override
			public void onSuccess(RongStore.Box box) {
				if (callback != null) {
					callback.onSuccess(box.quietStart == null ? "" : box.quietStart, box.quietSpan);
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				if (callback != null) {
					callback.onError(errorCode);
				}
			}
		}, new Query<RongStore.Box>() {
			@Override
			public RongStore.Box answer(String user) {
				return RongStore.box(user);
			}
		});
	}

	public void removeNotificationQuietHours(OperationCallback callback) {
		act(callback, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RongStore.Box box = RongStore.box(user);
				box.quietStart = null;
				box.quietSpan = 0;
				return true;
			}
		});
	}

	/** The evaluation is accepted (written to the log, as the service would keep it). */
	public void evaluateCustomService(final String kefuId, final boolean isRobotResolved, final String sid) {
		act(null, new Query<Boolean>() {
			@Override
			public Boolean answer(String user) {
				RLog.i(TAG, "evaluateCustomService: user " + user + ", service " + kefuId + ", session " + sid
						+ ", resolved " + isRobotResolved);
				return true;
			}
		});
	}

	/** Reports that a push notification of targetId was opened (the push server logs it). */
	public void recordNotificationEvent(String targetId) {
		RLog.i(TAG, "recordNotificationEvent: " + targetId);
	}
}
