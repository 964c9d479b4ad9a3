package com.valtarix.moa.im.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.IMModule;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ResultCallback.Result;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.lang.annotation.Annotation;

public class RongIMHelper {


    public static void setConversationTop(final Context context,
                                          final ConversationType conversationType,
                                          final String targetId,
                                          final boolean isTop) {
        // Returns without calling anything when targetId is empty or RongIM has no instance.
        // BooleanCallback's hook is empty, so the caller never learns the outcome.
        if (TextUtils.isEmpty(targetId) || RongIM.getInstance() == null)
            return;
        RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, new BooleanCallback());
    }

    public static void setConversationNotification(
            Context context,
            ConversationType conversationType,
            String targetId,
            boolean isDoNotDisturb) {

        // true maps to DO_NOT_DISTURB and false to NOTIFY. The result goes to
        // NotificationStatusCallback, whose handlers do nothing.
        Conversation.ConversationNotificationStatus notificationStatus = isDoNotDisturb ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB :
                Conversation.ConversationNotificationStatus.NOTIFY;
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus, new NotificationStatusCallback());
    }

    public static void deleteConversation(final Context context, final ConversationType conversationType, String targetId) {
        // Clears the conversation's messages through clearMessages, and ToastResultCallback shows
        // the success or failure.
        RongIM.getInstance().clearMessages(conversationType, targetId, new ToastResultCallback(context));
    }

    public static void openSubConversationList(Context context, ConversationType conversationType) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("subconversationlist")
                .appendQueryParameter("type", conversationType.getName()).build();

        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public static void openConversation(Context context, ConversationType conversationType, String targetId, String title) {

        // Fails fast with IllegalArgumentException before building any intent.
        if (TextUtils.isEmpty(targetId) || conversationType == null)
            throw new IllegalArgumentException();

        // The authority comes from processName, while openSubConversationList uses packageName;
        // the two are equal when the app runs in its default process. The type name is lowercased
        // in the path, and targetId and title become query parameters.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public static void sendTextMessage(Message message, String pushContent, String pushData) {
        // Sends any Message as given. Unlike the location and image variants, no default push text
        // is filled in here.
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new MessageSendEventCallback());
    }

    public static void sendLocationMessage2(Message message, String pushContent, String pushData) {
        if (TextUtils.isEmpty(pushContent)) {
            // An empty push text defaults to the current user's name followed by ":[位置]".
            pushContent = AccountInfoManager.INSTANCE.getUserName() + ":[位置]";
        }
        RongIMClient.getInstance().sendLocationMessage(message, pushContent, pushData, new ImSendCallback());
    }

    public static void sendImageMessage2(Message message, String pushContent, String pushData, RongIMClient.SendImageMessageCallback resultCallback) {
        if (TextUtils.isEmpty(pushContent)) {
            // An empty push text defaults to the current user's name followed by ":[图片]".
            pushContent = AccountInfoManager.INSTANCE.getUserName() + ":[图片]";
        }
        if (!AppConfig.uploadImagesToFileServer) {

            // Wraps the caller's callback together with a Result holding an EmptyResult before
            // handing it to the client's image send.
            Result result = new Result<>();
            result.t = new ImMessageEvents.EmptyResult();

            SendImageCallbackWrapper callbackWrapper = new SendImageCallbackWrapper(resultCallback, result);
            RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, callbackWrapper);
        } else {

            // Only this path checks for a null message, reporting PARAMETER_ERROR to the callback
            // when one is given.
            if (message == null) {
                QLog.e("RongIMClient", "sendImageMessage message is null!");
                if (resultCallback != null) {
                    resultCallback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                }
                return;
            }
            // An id of zero or less means the message has no stored row yet. It is inserted first,
            // and SendResultCallback receives the push fields, the callback and the original
            // message. A message that already has an id goes straight to doSendImageMessage.
            if (message.getMessageId() <= 0) {
                RongIMClient.getInstance().insertMessage(message.getConversationType(),
                        message.getTargetId(),
                        null,
                        message.getContent(),
                        new SendResultCallback(pushContent, pushData, resultCallback, message));
            } else {
                doSendImageMessage(message, pushContent, pushData, resultCallback);
            }

        }
    }

    /**
     * Marks the message SENDING, both on the object and in storage, before validating it. Each
     * early exit below reports PARAMETER_ERROR through handleSendError and the callback.
     */
    static void doSendImageMessage(Message message, String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        message.setSentStatus(Message.SentStatus.SENDING);
        RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENDING,
                null);


        // A missing conversation type, target id or content fails the send, and the status is
        // changed to FAILED before reporting.
        if (message == null || message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId()) || message.getContent() == null) {

            message.setSentStatus(Message.SentStatus.FAILED);
            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED,
                    null);
            RongIMHelper.handleSendError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        Uri imageUri = null;
        if (message.getContent() instanceof ImageMessage) {
            imageUri = ((ImageMessage) message.getContent()).getLocalUri();
        }

        if (imageUri == null ||
                imageUri.getScheme() == null ||
                !imageUri.getScheme().equals("file")) {

            message.setSentStatus(Message.SentStatus.FAILED);
            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED,
                    null);
            RongIMHelper.handleSendError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final File file = new File(imageUri.getPath());
        // A missing file is logged and reported, but the status set above stays SENDING because
        // this branch does not change it to FAILED.
        if (!file.exists()) {

            RLog.e("RongIMClient", "uploadMedia Uri 文件不存在。" + imageUri.toString());

            RongIMHelper.handleSendError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        // The upload starts from the main handler; FileUploadCallback then sends the message.
        IMModule.getInstance(AppConfig.appContext).getMainHandler().post(new ImSendOperation(file, message, pushContent, pushData, callback));

    }

    public static void sendMediaMessage2(Message message, String pushContent, String pushData) {
        // Gives ProgressSendCallback a Result holding an EmptyResult; no default push text is
        // filled in.
        Result result = new Result<>();
        result.t = new ImMessageEvents.EmptyResult();
        ProgressSendCallback sendCallback = new ProgressSendCallback(result);
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, sendCallback);
    }

    /**
     * Inserts only content whose class carries MessageTag with bit 1 set in its flag. Example:
     * flag 3 gives 3&1=1, so the content is inserted, while flag 0 or 2, or a missing annotation,
     * only logs an error. After a successful insert, MessagePostCallback posts the stored Message
     * to the default EventBus.
     */
    public static void insertMessage2(ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
        Annotation annotation = content.getClass().getAnnotation(MessageTag.class);
        if (annotation != null && (((MessageTag) annotation).flag() & 1) == 1) {
            RongIMClient.getInstance().insertMessage(conversationType, targetId, senderUserId, content, new MessagePostCallback());
        } else {
            QLog.e("MOA_IMModule", "insertMessage Message is missing MessageTag.ISPERSISTED");
        }

    }

    /**
     * With an error code, the seven membership, blacklist and ban codes first insert an
     * information notice under the sender id "rong". Every error code then posts a
     * MessageErrorEvent for persisted content. With a null code, the message itself is posted
     * instead. Both events go to ImManager's bus, not the default EventBus used by
     * MessagePostCallback.
     */
    static void handleSendError(Message message, RongIMClient.ErrorCode errorCode) {
        if (errorCode != null) {
            if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) ||
                    errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP) ||
                    errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM) ||
                    errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) ||
                    errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP) ||
                    errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) ||
                    errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                InformationNotificationMessage notification = null;
                if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_info_not_in_discussion));
                } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_info_not_in_group));
                } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_info_not_in_chatroom));
                } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_rejected_by_blacklist_prompt));
                } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_info_forbidden_to_talk));
                } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_forbidden_in_chatroom));
                } else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                    notification = InformationNotificationMessage.obtain(AppConfig.appContext.getString(R.string.rc_kicked_from_chatroom));
                }
                // The notice goes through insertMessage2, so it is stored only if
                // InformationNotificationMessage carries the persisted flag.
                insertMessage2(message.getConversationType(), message.getTargetId(), "rong", notification);
            }

            // note 通过事件通知界面更新消息状态（仅限持久化消息）
            Annotation annotation = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (annotation != null && (((MessageTag) annotation).flag() & 1) == 1) {
                ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessageErrorEvent(message, errorCode));
            }
        } else if (message != null) {

            // note 通过事件通知界面更新消息状态（仅限持久化消息）
            Annotation annotation = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (annotation != null && (((MessageTag) annotation).flag() & 1) == 1) {
                // A null error code posts the bare Message, which subscribers receive as the
                // message's current state rather than as an error event.
                ImManager.getInstance().getEventBus().post(message);
            }

        }

    }

}
