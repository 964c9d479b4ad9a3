// Stand-in for the IM SDK (io.rong.*): the process-wide store behind RongIMClient (the stand-in's own class; its public calls are for tests and the other stand-ins).
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.HandshakeMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM server and every user's local message database, in one process.
 * <ul>
 * <li>Token: connect accepts {@code <userId>.<md5hex("rongim-stub|" + userId)>} (the server stand-in
 * issues it at login) and answers userId.</li>
 * <li>Per user, conversations keyed by (type, targetId), each holding its messages in the order
 * filed. Message ids are unique in the store; the copies of one sent message share its UId.</li>
 * <li>A message to a PRIVATE, SYSTEM, CUSTOMER_SERVICE or public-service target is filed for the
 * sender (sent) and for the user the target names, under the sender as target (received, unread
 * when its type is counted). CHATROOM messages fail with NOT_IN_CHATROOM (no room can be joined).</li>
 * <li>Group members: the app learns them from its server and tells the IM SDK nothing, so: when
 * {@link #setGroupMembers} has been called for a group (by the server stand-in or a test), that
 * list decides (a non-member's message fails with NOT_IN_GROUP, and every other member gets it);
 * otherwise the members are the users who have sent to the group or read its history through
 * RongIMClient (as the app does when a group chat is opened).</li>
 * <li>Contents tagged NONE (commands, handshakes) are delivered but not kept.</li>
 * <li>The connected user's receive listener gets every message filed for them, on the main thread;
 * what comes for a user who is not connected waits and reaches the listener at their next connect.</li>
 * <li>Media "upload" copies the local file into the stand-in's media folder and hands back its
 * file:// URI; a download copies it again for the downloading user.</li>
 * </ul>
 */
public final class RongStore {
	private RongStore() {
	}

	static final class Box {
		final Map<String, Conv> convs = new LinkedHashMap<>();
		final Map<String, Conversation.ConversationNotificationStatus> notify = new HashMap<>();
		final List<Message> pending = new ArrayList<>();
		String quietStart;
		int quietSpan;
	}

	static final class Conv {
		final ConversationType type;
		final String targetId;
		final long created = System.currentTimeMillis();
		final List<Message> messages = new ArrayList<>();
		boolean top;
		String draft;

		Conv(ConversationType type, String targetId) {
			this.type = type;
			this.targetId = targetId;
		}
	}

	interface Progress {
		void onProgress(int percent);
	}

	private static final Map<String, Box> boxes = new HashMap<>();
	private static final Map<String, Set<String>> declaredGroups = new HashMap<>();
	private static final Map<String, Set<String>> seenGroups = new HashMap<>();
	private static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
	private static int lastMessageId;
	private static long lastUid;
	static Context context;
	/** The user connected now, or null. */
	static volatile String connectedUser;
	/** The user of the last connect, kept after a disconnect and forgotten at logout. */
	static volatile String currentUser;
	static volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;

	static {
		registerBuiltIns();
	}

	// ---- Java calls for tests and the other stand-ins ----

	/**
	 * Files content as if senderUserId had sent it to (type, targetId), by the rules above, and
	 * returns the sender's copy (FAILED when the rules refuse it).
	 */
	public static Message send(String senderUserId, ConversationType type, String targetId, MessageContent content) {
		Message message = Message.obtain(targetId, type, content);
		synchronized (RongStore.class) {
			attach(senderUserId, message);
			deliver(senderUserId, message);
		}
		return message;
	}

	/** Declares the members of a group (null forgets the declaration). */
	public static synchronized void setGroupMembers(String groupId, Collection<String> userIds) {
		if (userIds == null) {
			declaredGroups.remove(groupId);
		} else {
			declaredGroups.put(groupId, new LinkedHashSet<>(userIds));
		}
	}

	/**
	 * userId reads (type, targetId) on another client: their unread messages there become read, the
	 * peer's messages there become READ, and the connected user's sync-read-status listener (when
	 * userId is connected) or read-receipt listener (when the peer is) is told.
	 */
	public static void markRead(String userId, ConversationType type, String targetId) {
		markRead(userId, type, targetId, false);
	}

	/** Empties the store, disconnects and forgets the listeners and registered types. */
	public static synchronized void reset() {
		boxes.clear();
		declaredGroups.clear();
		seenGroups.clear();
		types.clear();
		registerBuiltIns();
		connectedUser = null;
		currentUser = null;
		status = ConnectionStatus.DISCONNECTED;
		RongIMClient.clearListeners();
	}

	// ---- the store ----

	private static void registerBuiltIns() {
		for (Class<? extends MessageContent> type : Arrays.asList(TextMessage.class, ImageMessage.class,
				FileMessage.class, GroupNotificationMessage.class, InformationNotificationMessage.class,
				RecallNotificationMessage.class, HandshakeMessage.class, CommandMessage.class)) {
			register(type);
		}
	}

	static synchronized void register(Class<? extends MessageContent> type) {
		types.put(type.getAnnotation(MessageTag.class).value(), type);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	static String userOfToken(String token) {
		int dot = token == null ? -1 : token.lastIndexOf('.');
		if (dot <= 0) {
			return null;
		}
		String userId = token.substring(0, dot);
		return md5Hex("rongim-stub|" + userId).equals(token.substring(dot + 1)) ? userId : null;
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized Box box(String user) {
		Box box = boxes.get(user);
		if (box == null) {
			box = new Box();
			boxes.put(user, box);
		}
		return box;
	}

	static synchronized Conv conv(String user, ConversationType type, String targetId, boolean create) {
		String key = type + "/" + targetId;
		Box box = box(user);
		Conv conv = box.convs.get(key);
		if (conv == null && create) {
			conv = new Conv(type, targetId);
			box.convs.put(key, conv);
		}
		return conv;
	}

	static synchronized boolean removeConv(String user, ConversationType type, String targetId) {
		return box(user).convs.remove(type + "/" + targetId) != null;
	}

	static boolean persisted(MessageContent content) {
		MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
		return tag != null && (tag.flag() & 1) != 0;
	}

	static boolean counted(MessageContent content) {
		MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
		return tag != null && (tag.flag() & 2) != 0;
	}

	static Message copy(Message m) {
		Message c = new Message();
		c.setMessageId(m.getMessageId());
		c.setConversationType(m.getConversationType());
		c.setTargetId(m.getTargetId());
		c.setSenderUserId(m.getSenderUserId());
		c.setUId(m.getUId());
		c.setContent(m.getContent());
		c.setMessageDirection(m.getMessageDirection());
		c.setSentStatus(m.getSentStatus());
		c.setReceivedStatus(m.getReceivedStatus());
		c.setSentTime(m.getSentTime());
		c.setReceivedTime(m.getReceivedTime());
		return c;
	}

	/** Stores m (the store's own instance) in user's conversation of m, giving it a new id. */
	static synchronized Message file(String user, Message m) {
		m.setMessageId(++lastMessageId);
		conv(user, m.getConversationType(), m.getTargetId(), true).messages.add(m);
		return m;
	}

	static synchronized Message find(String user, int messageId) {
		for (Conv conv : box(user).convs.values()) {
			for (Message m : conv.messages) {
				if (m.getMessageId() == messageId) {
					return m;
				}
			}
		}
		return null;
	}

	static synchronized int deleteMessages(String user, int[] ids) {
		int deleted = 0;
		for (Conv conv : box(user).convs.values()) {
			for (int i = conv.messages.size() - 1; i >= 0; i--) {
				for (int id : ids) {
					if (conv.messages.get(i).getMessageId() == id) {
						conv.messages.remove(i);
						deleted++;
						break;
					}
				}
			}
		}
		return deleted;
	}

	/** A group opened or written to by user counts them in, unless its members are declared. */
	static synchronized void touch(String user, ConversationType type, String targetId) {
		if (type == ConversationType.GROUP && !declaredGroups.containsKey(targetId)) {
			Set<String> members = seenGroups.get(targetId);
			if (members == null) {
				members = new LinkedHashSet<>();
				seenGroups.put(targetId, members);
			}
			members.add(user);
		}
	}

	/** Who gets what sender sends to (type, targetId), into recipients; or why nobody may. */
	private static ErrorCode route(String sender, ConversationType type, String targetId, List<String> recipients) {
		if (type == ConversationType.CHATROOM) {
			return ErrorCode.NOT_IN_CHATROOM;
		}
		if (type == ConversationType.GROUP) {
			Set<String> members = declaredGroups.get(targetId);
			if (members != null && !members.contains(sender)) {
				return ErrorCode.NOT_IN_GROUP;
			}
			if (members == null) {
				members = seenGroups.containsKey(targetId) ? seenGroups.get(targetId) : Collections.<String>emptySet();
			}
			recipients.addAll(members);
			recipients.remove(sender);
			return null;
		}
		if (!targetId.equals(sender)) {
			recipients.add(targetId);
		}
		return null;
	}

	/** The message is being sent by user: SENDING, stored for them unless already stored. */
	static synchronized void attach(String user, Message message) {
		message.setSenderUserId(user);
		message.setMessageDirection(Message.MessageDirection.SEND);
		message.setSentStatus(Message.SentStatus.SENDING);
		touch(user, message.getConversationType(), message.getTargetId());
		if (!persisted(message.getContent())) {
			return;
		}
		Message stored = message.getMessageId() > 0 ? find(user, message.getMessageId()) : null;
		if (stored == null) {
			stored = file(user, copy(message));
			message.setMessageId(stored.getMessageId());
		} else {
			stored.setContent(message.getContent());
			stored.setSentStatus(Message.SentStatus.SENDING);
		}
	}

	static synchronized void fail(String user, Message message) {
		message.setSentStatus(Message.SentStatus.FAILED);
		Message stored = message.getMessageId() > 0 ? find(user, message.getMessageId()) : null;
		if (stored != null) {
			stored.setSentStatus(Message.SentStatus.FAILED);
		}
	}

	/**
	 * Sends the attached message of sender to its recipients: SENT and filed for each of them, or
	 * FAILED with the returned error.
	 */
	static synchronized ErrorCode deliver(String sender, Message message) {
		List<String> recipients = new ArrayList<>();
		ErrorCode error = route(sender, message.getConversationType(), message.getTargetId(), recipients);
		if (error != null) {
			fail(sender, message);
			return error;
		}
		long now = System.currentTimeMillis();
		String uid = "M" + (++lastUid);
		message.setUId(uid);
		message.setSentTime(now);
		message.setSentStatus(Message.SentStatus.SENT);
		Message stored = message.getMessageId() > 0 ? find(sender, message.getMessageId()) : null;
		if (stored != null) {
			stored.setUId(uid);
			stored.setSentTime(now);
			stored.setSentStatus(Message.SentStatus.SENT);
		}
		byte[] bytes = message.getContent().encode();
		for (String recipient : recipients) {
			Message copy = new Message();
			copy.setConversationType(message.getConversationType());
			copy.setTargetId(message.getConversationType() == ConversationType.GROUP ? message.getTargetId() : sender);
			copy.setSenderUserId(sender);
			copy.setContent(decode(message.getObjectName(), bytes, message.getContent().getClass()));
			copy.setMessageDirection(Message.MessageDirection.RECEIVE);
			copy.setSentStatus(Message.SentStatus.RECEIVED);
			copy.setReceivedStatus(Message.ReceivedStatus.UNREAD);
			copy.setUId(uid);
			copy.setSentTime(now);
			copy.setReceivedTime(now);
			if (persisted(copy.getContent())) {
				file(recipient, copy);
			}
			box(recipient).pending.add(copy);
			if (recipient.equals(connectedUser)) {
				final String user = recipient;
				post(new Runnable() {
					@Override
					public void run() {
						RongIMClient.deliverPending(user);
					}
				});
			}
		}
		return null;
	}

	/** Decodes with the registered type of objectName, or with the sender's type when none is registered. */
	private static MessageContent decode(String objectName, byte[] bytes, Class<? extends MessageContent> senderType) {
		// When an object name has no registered type, the SDK gives the receiver an
		// UnknownMessage. Here the sender's own class decodes it instead, so a receiver always
		// gets a readable content of the sender's type.
		Class<? extends MessageContent> type = types.get(objectName);
		if (type == null) {
			type = senderType;
		}
		try {
			return type.getConstructor(byte[].class).newInstance(bytes);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type.getName() + " needs a public (byte[]) constructor", e);
		}
	}

	static synchronized List<Message> takePending(String user) {
		Box box = box(user);
		List<Message> pending = new ArrayList<>(box.pending);
		box.pending.clear();
		return pending;
	}

	static synchronized boolean markRead(String user, ConversationType type, String targetId, boolean fromThisClient) {
		Conv conv = conv(user, type, targetId, false);
		if (conv == null) {
			return false;
		}
		for (Message m : conv.messages) {
			if (m.getReceivedStatus() == Message.ReceivedStatus.UNREAD) {
				m.setReceivedStatus(Message.ReceivedStatus.READ);
			}
		}
		if (type != ConversationType.GROUP && type != ConversationType.CHATROOM) {
			Conv peer = conv(targetId, type, user, false);
			Message latest = null;
			for (Message m : peer == null ? Collections.<Message>emptyList() : peer.messages) {
				if (m.getSentStatus() == Message.SentStatus.SENT) {
					m.setSentStatus(Message.SentStatus.READ);
					latest = m;
				}
			}
			if (latest != null && targetId.equals(connectedUser)) {
				RongIMClient.dispatchReadReceipt(copy(latest));
			}
		}
		if (!fromThisClient && user.equals(connectedUser)) {
			RongIMClient.dispatchSyncReadStatus(type, targetId);
		}
		return true;
	}

	/**
	 * Replaces every copy of the message uid with a RecallNotificationMessage and tells the connected
	 * user's recall listener when one of their copies is hit; returns operator's notice, or null when
	 * operator holds no such message.
	 */
	public static synchronized RecallNotificationMessage recall(String operator, String uid) {
		RecallNotificationMessage result = null;
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Box> entry : boxes.entrySet()) {
			for (Conv conv : entry.getValue().convs.values()) {
				for (Message m : conv.messages) {
					if (uid.equals(m.getUId())) {
						RecallNotificationMessage notice = new RecallNotificationMessage(operator, now, m.getObjectName());
						m.setContent(notice);
						if (entry.getKey().equals(operator)) {
							result = notice;
						} else if (entry.getKey().equals(connectedUser)) {
							RongIMClient.dispatchRecalled(m.getMessageId(), notice);
						}
					}
				}
			}
		}
		return result;
	}

	/** Tells the connected user's typing listener when they are a recipient of user's typing. */
	static synchronized void typing(String user, ConversationType type, String targetId, String contentType) {
		// The SDK sends typing status only in PRIVATE conversations. Here route lets a group
		// member's typing reach the connected user too, reported under the group's id.
		List<String> recipients = new ArrayList<>();
		if (route(user, type, targetId, recipients) == null && connectedUser != null
				&& recipients.contains(connectedUser)) {
			RongIMClient.dispatchTyping(type, type == ConversationType.GROUP ? targetId : user,
					new io.rong.imlib.TypingMessage.TypingStatus(contentType));
		}
	}

	static synchronized Conversation describe(String user, Conv conv) {
		Conversation c = Conversation.obtain(conv.type, conv.targetId, null);
		c.setTop(conv.top);
		c.setDraft(conv.draft);
		c.setNotificationStatus(notificationStatus(user, conv.type, conv.targetId));
		c.setUnreadMessageCount(unread(conv));
		c.setSentTime(conv.created);
		if (!conv.messages.isEmpty()) {
			Message last = conv.messages.get(conv.messages.size() - 1);
			c.setLatestMessage(last.getContent());
			c.setSenderUserId(last.getSenderUserId());
			c.setSentStatus(last.getSentStatus());
			c.setSentTime(last.getSentTime());
		}
		return c;
	}

	/** user's conversations of the given types (all when none), top ones first, then latest first. */
	static synchronized List<Conversation> conversations(String user, ConversationType... types) {
		List<ConversationType> wanted = types == null ? Collections.<ConversationType>emptyList() : Arrays.asList(types);
		List<Conversation> list = new ArrayList<>();
		for (Conv conv : box(user).convs.values()) {
			if (wanted.isEmpty() || wanted.contains(conv.type)) {
				list.add(describe(user, conv));
			}
		}
		Collections.sort(list, new java.util.Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				if (a.isTop() != b.isTop()) {
					return a.isTop() ? -1 : 1;
				}
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		return list;
	}

	static int unread(Conv conv) {
		int count = 0;
		for (Message m : conv.messages) {
			if (m.getReceivedStatus() == Message.ReceivedStatus.UNREAD && counted(m.getContent())) {
				count++;
			}
		}
		return count;
	}

	static synchronized int unread(String user, ConversationType... types) {
		int count = 0;
		for (Conversation c : conversations(user, types)) {
			count += c.getUnreadMessageCount();
		}
		return count;
	}

	static synchronized Conversation.ConversationNotificationStatus notificationStatus(String user,
			ConversationType type, String targetId) {
		Conversation.ConversationNotificationStatus status = box(user).notify.get(type + "/" + targetId);
		return status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status;
	}

	static synchronized void setNotificationStatus(String user, ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status) {
		box(user).notify.put(type + "/" + targetId, status);
	}

	/**
	 * Messages of user's conversation with the given content type (any when null): FRONT gives
	 * those before baseMessageId (from the latest when it is 0 or less), latest first; BEHIND those
	 * after it, earliest first.
	 */
	static synchronized List<Message> history(String user, ConversationType type, String targetId,
			String objectName, int baseMessageId, int count, RongCommonDefine.GetMessageDirection direction) {
		List<Message> out = new ArrayList<>();
		Conv conv = conv(user, type, targetId, false);
		if (conv == null) {
			return out;
		}
		boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
		int size = conv.messages.size();
		for (int i = 0; i < size && out.size() < count; i++) {
			Message m = conv.messages.get(front ? size - 1 - i : i);
			boolean inRange = front ? (baseMessageId <= 0 || m.getMessageId() < baseMessageId)
					: m.getMessageId() > baseMessageId;
			if (inRange && (objectName == null || objectName.equals(m.getObjectName()))) {
				out.add(copy(m));
			}
		}
		return out;
	}

	/** Messages of the conversation sent before dateTime (any time when 0 or less), latest first. */
	static synchronized List<Message> remoteHistory(String user, ConversationType type, String targetId,
			long dateTime, int count) {
		List<Message> out = new ArrayList<>();
		Conv conv = conv(user, type, targetId, false);
		// These are the user's own stored copies, not the server's history as in the SDK. Messages
		// this user deleted locally are therefore missing here too.
		for (int i = conv == null ? -1 : conv.messages.size() - 1; i >= 0 && out.size() < count; i--) {
			Message m = conv.messages.get(i);
			if (dateTime <= 0 || m.getSentTime() < dateTime) {
				out.add(copy(m));
			}
		}
		return out;
	}

	static File mediaDir(String name) {
		File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "rongim/" + name);
		dir.mkdirs();
		return dir;
	}

	/** Copies the file:// uri into the upload folder ("the server") and returns the copy. */
	static File upload(Uri uri, Progress progress) throws IOException {
		File source = uri == null || !"file".equals(uri.getScheme()) ? null : new File(uri.getPath());
		if (source == null || !source.isFile()) {
			throw new FileNotFoundException("no local file " + uri);
		}
		long id;
		synchronized (RongStore.class) {
			id = ++lastUid;
		}
		File dest = new File(mediaDir("upload"), id + "_" + source.getName());
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[64 * 1024];
			long done = 0;
			int reported = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				int percent = (int) (done * 100 / source.length());
				if (progress != null && (percent >= reported + 10 || percent == 100)) {
					reported = percent;
					progress.onProgress(percent);
				}
			}
		}
		return dest;
	}
}
