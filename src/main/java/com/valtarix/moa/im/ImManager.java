/*
 * Process-wide holder for the IM module's shared state, made once by init and reached through
 * getInstance by the callbacks and screens. Message providers are keyed by the content class named
 * in their ProviderTag and turn messages into text through getSummary. Input plugins and the
 * sub-list flags are keyed by conversation type, and notification statuses sit in a cache keyed by
 * ConversationData keys. Every event goes to the default EventBus, so the callbacks that post
 * through getInstance need init to have run first.
 */
package com.valtarix.moa.im;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.ConversationData;
import com.valtarix.moa.im.data.ConversationInfo;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.notification.NotificationHelper;
import com.valtarix.moa.im.ui.provider.InputPlugin;
import com.valtarix.moa.im.ui.provider.MessageProvider;
import com.valtarix.moa.im.utils.EmojiManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's IM context, made once by RongIM.init: the event bus, the message providers and input
 * plugins, the conversations open on screen, the gathered conversation types, the cached
 * notification status of each conversation and the unread counter.
 */
public class ImManager extends ContextWrapper {
	private static ImManager instance;
	/** Main-thread handler; the notification-status cache posts its lookups on it. */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by ConversationData.getKey strings such as u1|private; updateNotificationStatus writes
	 * entries and getNotificationStatus reads them.
	 */
	private final RongContext$1 statusCache = new RongContext$1(this);
	/**
	 * Built in the constructor on the default bus; getEventBus uses no instance fields, so calling
	 * it here is fine.
	 */
	private final NotificationHelper conversationManager;
	/**
	 * ConcurrentHashMap accepts no null keys or values, so a null lookup throws
	 * NullPointerException. Lookups match the exact class and never walk up the class hierarchy.
	 */
	private final Map<Class<? extends MessageContent>, MessageProvider.BaseMessageProvider> messageProviders = new ConcurrentHashMap<>();
	/**
	 * A null plugin array throws NullPointerException here for the same reason; a type that was
	 * never set reads back as null.
	 */
	private final Map<Conversation.ConversationType, InputPlugin.TextInputPlugin[]> conversationProviders = new ConcurrentHashMap<>();
	/**
	 * Keyed by conversation type string; a type that was never set reads as not gathered, since
	 * Boolean.TRUE.equals(null) is false.
	 */
	private final Map<String, Boolean> subConversations = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write, so iterating while a screen adds or removes its entry runs over a snapshot
	 * and never throws ConcurrentModificationException.
	 */
	private final List<ConversationInfo> conversationInfos = new CopyOnWriteArrayList<>();
	private RongIM.PermissionRequestListener permissionRequestListener;
	private RongIM.MessageClickListener messageClickListener;
	private RongIM.ConversationClickListener conversationHandler;

	private ImManager(Context base) {
		super(base);
		conversationManager = new NotificationHelper(getEventBus());
	}

	/**
	 * Makes the single instance on the first call; later calls keep it.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			// The instance lives as long as the process, so it keeps the application context when
			// there is one rather than the caller's, which may be an activity.
			instance = new ImManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			// Runs once only, after the instance exists, with the instance as its context.
			EmojiManager.init(instance);
		}
	}

	/** Null before init. */
	public static ImManager getInstance() {
		return instance;
	}

	/** IM events go to the default bus, where the app's screens also listen. */
	public EventBus getEventBus() {
		return EventBus.getDefault();
	}

	public EventBus getMessageEvents() {
		return getEventBus();
	}

	/** Registers the provider for the content type its ProviderTag names; a later one replaces it. */
	public void registerMessageProvider(MessageProvider.BaseMessageProvider provider) {
		// ProviderTag has runtime retention but is not inherited, so a subclass of a tagged
		// provider needs its own tag or this call throws.
		ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
		if (tag == null) {
			throw new IllegalArgumentException(provider.getClass().getName() + " has no ProviderTag");
		}
		messageProviders.put(tag.messageContent(), provider);
	}

	/** The provider registered for exactly this content type, or null. */
	public MessageProvider.BaseMessageProvider getMessageProvider(Class<? extends MessageContent> type) {
		return messageProviders.get(type);
	}

	/**
	 * The text that stands for a message outside the chat (conversation list, notifications), as its
	 * provider, or the provider for any content, gives it; null for no message or no provider.
	 */
	public CharSequence getSummary(MessageContent content) {
		if (content == null) {
			return null;
		}
		// A content class without its own provider falls back to the one registered for
		// MessageContent.class. If there is no such fallback either, the summary is null.
		MessageProvider.BaseMessageProvider provider = getMessageProvider(content.getClass());
		if (provider == null) {
			provider = getMessageProvider(MessageContent.class);
		}
		return provider == null ? null : provider.getSummary(content);
	}

	/**
	 * Replaces any array set earlier for the type.
	 */
	public void setConversationProviders(Conversation.ConversationType type, InputPlugin.TextInputPlugin[] providers) {
		conversationProviders.put(type, providers);
	}

	/** The input plugins of the conversation type, or null when it has none. */
	public InputPlugin.TextInputPlugin[] getConversationProviders(Conversation.ConversationType type) {
		return conversationProviders.get(type);
	}

	/**
	 * Removes the current user's conversations of these types, with their messages, from the IM
	 * store; each removal is announced like a single one.
	 */
	public void clearConversations(final Conversation.ConversationType... types) {
		// The list comes back asynchronously, filtered by types. Nothing signals when all removals
		// are done, and a failure to list is only logged.
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				for (Conversation conversation : conversations) {
					RongIM.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(), null);
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				QLog.e("MOA_IMModule", "clearConversations -- onError: " + errorCode);
			}
		}, types);
	}

	public void setPermissionRequestListener(RongIM.PermissionRequestListener listener) {
		permissionRequestListener = listener;
	}

	public RongIM.PermissionRequestListener getPermissionRequestListener() {
		return permissionRequestListener;
	}

	public void setMessageClickListener(RongIM.MessageClickListener listener) {
		messageClickListener = listener;
	}

	/** May be null. */
	public RongIM.MessageClickListener getMessageClickListener() {
		return messageClickListener;
	}

	/** May be null: nothing in the app sets one. */
	public RongIM.ConversationClickListener getConversationHandler() {
		return conversationHandler;
	}

	/** The unread counter behind RongIM.getConversationList. */
	public NotificationHelper getConversationManager() {
		return conversationManager;
	}

	/** Records whether the conversation list gathers this type into one sub-list row. */
	public void setSubConversation(String conversationType, boolean gathered) {
		subConversations.put(conversationType, gathered);
	}

	public boolean isSubConversation(String conversationType) {
		return Boolean.TRUE.equals(subConversations.get(conversationType));
	}

	public void updateNotificationStatus(ConversationData data, Conversation.ConversationNotificationStatus status) {
		// data.getKey() gives the same form that getNotificationStatus builds from type and target
		// id, so both methods reach one entry.
		statusCache.put(data.getKey(), status);
	}

	/**
	 * The cached notification status of the conversation; null while unknown, in which case it is
	 * asked of the server once and cached when it comes.
	 */
	public Conversation.ConversationNotificationStatus getNotificationStatus(Conversation.ConversationType type, String targetId) {
		// For example, target u1 with a type named private gives the key u1|private.
		String key = ConversationData.of(targetId, type).getKey();
		Conversation.ConversationNotificationStatus status = statusCache.get(key);
		return status != null ? status : statusCache.obtainValue(key);
	}

	/** The conversations open on screen; the conversation screen adds and removes its own. */
	public List<ConversationInfo> getConversationInfos() {
		return conversationInfos;
	}
}
