/*
 * Singleton and static facade over RongIMClient and ImManager for the app's chat features. init
 * must run first, in the app's main process: it initialises ImManager, reads the app key from
 * manifest metadata, initialises RongIMClient, registers custom message types and display
 * providers, and then broadcasts an SDK-init intent. Most instance methods forward to RongIMClient
 * and wrap the caller's callback in a helper object that also receives the call arguments. Others
 * delegate to ImManager or MentionManager2. Several methods skip their work when
 * ImManager.getInstance() is null.
 */
package com.valtarix.moa.im;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.ConversationTypeFilter;
import com.valtarix.moa.im.data.ShareWorkflowMessage;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.mention.MentionManager2;
import com.valtarix.moa.im.ui.provider.ContactCardProvider;
import com.valtarix.moa.im.ui.provider.HandshakeMessageProvider;
import com.valtarix.moa.im.ui.provider.ImageMessageProvider;
import com.valtarix.moa.im.ui.provider.InformationNotificationProvider;
import com.valtarix.moa.im.ui.provider.InputPlugin;
import com.valtarix.moa.im.ui.provider.LocationMessageProvider;
import com.valtarix.moa.im.ui.provider.MessageProvider;
import com.valtarix.moa.im.ui.provider.PublicServiceProvider;
import com.valtarix.moa.im.ui.provider.SightMessageProvider;
import com.valtarix.moa.im.ui.provider.TextMessageProvider;
import com.valtarix.moa.im.ui.provider.VideoMessageProvider;
import com.valtarix.moa.im.ui.provider.VoiceMessageProvider;

import io.rong.common.RLog;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class RongIM {
	static final String TAG = RongIM.class.getSimpleName();
	/**
	 * Stored by init only when it runs in the main process.
	 */
	private static Context appContext;
	/**
	 * Read from manifest metadata when still empty, and kept on the singleton so later init calls
	 * reuse it without reading metadata again.
	 */
	private String appKey;

	private RongIM() {
	}

	/**
	 * The instance is created when this holder class is first loaded, and class loading makes that
	 * creation thread-safe without explicit locking.
	 */
	static class  InstanceHolder {
		static RongIM instance = new RongIM();
	}

	public interface ConversationClickListener {
		boolean onConversationClick(Context context, View view, UIConversation conversation);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);
	}

	public interface ExtensionListener {
		public static abstract interface ExtensionEvent {
		}

		void onExtensionEvent(Context context, ExtensionEvent extension);
	}

	public static abstract interface MentionTarget {
	}

	public interface MessageClickListener {
		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onUserClick(Context context, String userId);

		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, MUserInfo userInfo);
	}

	/**
	 * Numeric send-failure codes, each paired with a text message; setValue maps a number back to
	 * its constant.
	 */
	public enum SentMessageErrorCode {
		UNKNOWN(-1, "Unknown error."),
		NOT_IN_DISCUSSION(21406, "not_in_discussion"),
		NOT_IN_GROUP(22406, "not_in_group"),
		FORBIDDEN_IN_GROUP(22408, "forbidden_in_group"),
		NOT_IN_CHATROOM(23406, "not_in_chatroom"),
		REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
		NOT_FOLLOWED(29106, "not followed");

		private int code;
		private String msg;

		private SentMessageErrorCode(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getValue() {
			return this.code;
		}

		public String getMessage() {
			return this.msg;
		}

		/**
		 * Linear scan over every constant: for example 22406 returns NOT_IN_GROUP, while 500,
		 * which matches none, returns UNKNOWN.
		 */
		public static SentMessageErrorCode setValue(int code) {
			SentMessageErrorCode[] codes;
			int j = (codes = values()).length;
			for (int i = 0; i < j; i++) {
				SentMessageErrorCode e = codes[i];
				if (code == e.getValue()) {
					return e;
				}
			}
			return UNKNOWN;
		}
	}

	public interface UnreadCountListener {
		public abstract void onUnreadCountChanged(int unreadCount);
	}

	public static abstract interface PermissionRequestListener {
		public abstract void onPermissionResult(String[] permissions, int requestCode);
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// Init runs only in the process whose name equals the package name; any other process, or
		// a null name, leads to the warning at the end.
		String processName = getProcessName(context);
		if (context.getPackageName().equals(processName)) {
			RLog.i(TAG, "init : " + processName);
			appContext = context;
			
			// ImManager is initialised first, because registerMessageType and
			// registerMessageProvider below skip their work while ImManager.getInstance() is null.
			ImManager.init(context);
			if (TextUtils.isEmpty(InstanceHolder.instance.appKey)) {
				try {
					// 128 is PackageManager.GET_META_DATA, which is needed for info.metaData to be
					// filled.
					ApplicationInfo info = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(), 128);
					if (info != null) {
						InstanceHolder.instance.appKey = info.metaData.getString("RONG_CLOUD_APP_KEY");
					}
					// A missing or empty key throws here, so RongIMClient.init is never reached
					// without a key.
					if (TextUtils.isEmpty(InstanceHolder.instance.appKey)) {
						throw new IllegalArgumentException("can't find RONG_CLOUD_APP_KEY in AndroidManifest.xml.");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// A missing package is turned into an error, after printing the trace, so init
					// cannot continue.
					throw new ExceptionInInitializerError("can't find packageName!");
				}

			}
			RongIMClient.init(context, InstanceHolder.instance.appKey);
			// The app's own message types, so that received ones can be decoded.
			registerMessageType(CollectedFileMessage.class);
			registerMessageType(ShareWorkflowMessage.class);
			// Each provider is handed to ImManager, in this order, for drawing the matching
			// message kind.
			registerMessageProvider(new TextMessageProvider());
			registerMessageProvider(new ImageMessageProvider());
			registerMessageProvider(new VoiceMessageProvider());
			registerMessageProvider(new LocationMessageProvider());
			registerMessageProvider(new PublicServiceProvider(context));
			registerMessageProvider(new InformationNotificationProvider());
			registerMessageProvider(new VideoMessageProvider());
			registerMessageProvider(new HandshakeMessageProvider());
			registerMessageProvider(new SightMessageProvider());
			registerMessageProvider(new ContactCardProvider());
			// The broadcast is limited to this package, so only the app's own receivers learn that
			// the SDK is ready.
			Intent intent = new Intent("io.rong.intent.action.SDK_INIT");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);

			return;
		}
		RLog.w(TAG, "Init. Current process : " + processName);
	}

	/**
	 * 注册新的消息类型
	 * @param messageContentClass 消息类型自定义内容
	 */
	public static void registerMessageType(Class<? extends MessageContent> messageContentClass) {
		// Does nothing without ImManager; an AnnotationNotFoundException from the client is
		// printed, not rethrown, so the caller cannot tell the registration failed.
		if (ImManager.getInstance() != null) {
			try {
				RongIMClient.registerMessageType(messageContentClass);
			} catch (AnnotationNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 注册UI的MessageProvider
	 * @param messageProvider mo2 自定义UI
	 */
	public static void registerMessageProvider(MessageProvider.BaseMessageProvider messageProvider) {
		if (ImManager.getInstance() != null) {
			ImManager.getInstance().registerMessageProvider(messageProvider);
		}
	}


	public void setMentionListener(MentionListener listener) {
		MentionManager2.getInstance().setMentionListener(listener);
	}

	public interface MentionListener {
		void onMentionInput(String text, RongIM.MentionTarget target);
	}

	public static RongIM getInstance() {
		return InstanceHolder.instance;
	}

	public void getConversationList(UnreadCountListener callback, Conversation.ConversationType... conversationType) {
		// Nothing happens, and the callback is never called, when ImManager is missing, the
		// callback is null or no types are given. Otherwise the types become a
		// ConversationTypeFilter, which ConversationTypeCallback receives along with the callback.
		if ((ImManager.getInstance() != null) && (callback != null) && (conversationType != null)
				&& (conversationType.length > 0)) {
			ConversationTypeCallback list = new ConversationTypeCallback(this, ConversationTypeFilter.of(conversationType), callback);
			ImManager.getInstance().getConversationManager().getConversationList(list);
		}
	}

	public static void setConversationProviders(Conversation.ConversationType type, InputPlugin.TextInputPlugin[] providers) {
		// The null check on the array only runs when ImManager exists; without ImManager even a
		// null array is accepted silently.
		if (ImManager.getInstance() != null) {
			if (providers == null) {
				throw new IllegalArgumentException();
			}
			ImManager.getInstance().setConversationProviders(type, providers);
		}
	}

	/**
	 * 获取拟定Conversation
	 */
	@Deprecated
	public Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return RongIMClient.getInstance().getConversation(type, targetId);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		// As in the methods below, the caller's callback is wrapped together with the call
		// arguments.
		RongIMClient.getInstance().removeConversation(type, targetId, new RemoveConversationCallback(this, callback, type, targetId));
	}

	public void setConversationToTop(Conversation.ConversationType type, String id, boolean isTop,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().setConversationToTop(type, id, isTop, new SetConversationToTopCallback(this, callback, type, id, isTop));
	}

	public void deleteMessages(int[] ids, RongIMClient.ResultCallback<Boolean> callback) {
		// The ids array goes both to the client and to the wrapper callback.
		RongIMClient.getInstance().deleteMessages(ids, new DeleteMessagesCallback(this, ids, callback));
	}

	public void clearMessages(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessages(type, targetId, new ClearMessagesCallback(this, type, targetId, callback));
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId,
				new ClearUnreadStatusCallback(this, callback, type, targetId));
	}

	public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
		// Only the caller's callback is wrapped; the message itself is not given to
		// DownloadMediaCallback.
		RongIMClient.getInstance().downloadMediaMessage(message, new DownloadMediaCallback(this, callback));
	}

	public void getConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		// The wrapper also receives the target and type alongside the caller's callback.
		RongIMClient.getInstance().getConversationNotificationStatus(conversationType, targetId,
				new GetNotificationStatusCallback(this, targetId, conversationType, callback));
	}

	public void setConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId,
			Conversation.ConversationNotificationStatus notificationStatus,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		// The wrapper keeps the requested status along with the conversation it applies to.
		RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus,
				new NotificationStatusSetCallback(this, callback, targetId, conversationType, notificationStatus));
	}

	public String getCurrentUserId() {
		return RongIMClient.getInstance().getCurrentUserId();
	}

	public long getDeltaTime() {
		return RongIMClient.getInstance().getDeltaTime();
	}

	public void setPermissionRequestListener(PermissionRequestListener listener) {
		// Requires ImManager to exist: unlike the registration methods, this and
		// setMessageClickListener call it without a null check.
		ImManager.getInstance().setPermissionRequestListener(listener);
	}

	public void setMessageClickListener(MessageClickListener listener) {
		ImManager.getInstance().setMessageClickListener(listener);
	}

	public void recallMessage(Message message) {
		// An empty string is passed as the client's second argument, and RecallMessageCallback
		// keeps the recalled message.
		RongIMClient.getInstance().recallMessage(message, "", new RecallMessageCallback(this, message));
	}

	public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback operationCallback) {
		// Unlike the other client calls, the caller's callback is passed through unwrapped.
		RongIMClient.getInstance().cancelDownloadMediaMessage(message, operationCallback);
	}

	public void clearConversations(Conversation.ConversationType... conversationTypes) {
		if (ImManager.getInstance() != null) {
			// Same guard as the static methods: without ImManager the clear is skipped.
			ImManager.getInstance().clearConversations(conversationTypes);
		}
	}

	public static String getProcessName(Context context) {
		// Finds this process's pid in the running-process list; null comes back when the list is
		// unavailable or no entry matches, and then init's name comparison fails.
		int p = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
						.getSystemService("activity")).getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == p) {
				return info.processName;
			}
		}
		return null;
	}
}
