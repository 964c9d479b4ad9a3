/*
 * Base for chat input plugins tied to an ImManager host and a current conversation. attach
 * supplies the MessageInputFragment and InputView needed to launch activities, and detach clears
 * both. setConversation must run before sending messages or typing status. Two abstract subclasses
 * add UI contracts: one for a titled, clickable entry and one that builds its own view and
 * receives lifecycle callbacks.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.ui.MessageInputFragment;
import com.valtarix.moa.im.ui.widget.InputView;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingMessageManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public abstract class InputPlugin {
    ImManager host;
    Conversation conversation;
    MessageInputFragment inputFragment;
    InputView inputView;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    int messageType;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public ImManager getHost() {
        return host;
    }

    public InputPlugin(ImManager host) {
        this.host = host;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Does nothing while detached, so attach must have run for the request to reach the fragment.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (inputFragment != null) {
            inputFragment.startPluginActivity(this, intent, requestCode);
        }
    }

    public void sendMessage(MessageContent message) {
        // Delegates with a null callback.
        sendMessage(message, null);
    }

    /**
     * 给当前会话发送消息。
     *
     * @param message     消息对象。
     * @param resultCallback 发送监听器，当前未使用。
     */
    public void sendMessage(MessageContent message, RongIMClient.ResultCallback<Message> resultCallback) {

        if (message == null) {
            QLog.w("MOA_IMModule", "publish content is null");
            return;
        }
        // 如果会话尚未创建，则不能发送消息。
        if (conversation == null || TextUtils.isEmpty(conversation.getTargetId())
                || conversation.getConversationType() == null) {
            QLog.e("MOA_IMModule", "the conversation hasn't been created yet!!!");
            return;
        }
        // The message is addressed to the conversation's target id and type, which the check above
        // guarantees are present.
        Message mRongMsg = Message.obtain(conversation.getTargetId(), conversation.getConversationType(), message);
        // Only TextMessage contributes text; other content gives an empty string.
        String msg = message != null && message instanceof TextMessage ? ((TextMessage)message).getContent() : null;
        if (msg == null) {
            msg = "";
        }
        // The text sent alongside is the user name, a colon and the text. For user "u1" sending
        // TextMessage "hi" it is "u1:hi"; for non-text content it is "u1:". The result callback is
        // not passed on; null is given instead.
        RongIMHelper.sendTextMessage(mRongMsg,AccountInfoManager.INSTANCE.getUserName()+":"+msg, null);
    }

    public void sendTypingStatus2(String type) {
        // Sends only when typing display is enabled and the client instance exists. Unlike
        // sendMessage, it does not check conversation, so a conversation must already be set.
        if (TypingMessageManager.getInstance().isShowMessageTyping()
                && RongIMClient.getInstance() != null)
            RongIMClient.getInstance().sendTypingStatus(conversation.getConversationType(), conversation.getTargetId(), type);
    }

    public void attach(MessageInputFragment messageInputFragment, InputView inputView) {
        this.inputFragment = messageInputFragment;
        this.inputView = inputView;
    }

    public void detach() {
        // After this, startActivityForResult becomes a no-op until attach runs again.
        inputFragment = null;
        inputView = null;
    }

    public static abstract class TextInputPlugin extends InputPlugin {
        public TextInputPlugin(ImManager host) {
            super(host);
        }

        public abstract CharSequence getTitle(Context context);

        public abstract Drawable getIcon(Context context);

        public abstract void onClick(View view);
    }

    /**
     * Plugin that supplies its own view. onConversationChanged and onReset default to no-ops,
     * while onStart, onStop and onDestroy must be implemented.
     */
    public static abstract class ViewInputPlugin extends InputPlugin {
        public ViewInputPlugin(ImManager host) {
            super(host);
        }

        public abstract Drawable getIcon(Context context);

        public abstract View createView(LayoutInflater inflater, ViewGroup parent, InputView inputView);

        public void onConversationChanged(InputView inputView, Conversation conversation) {
        }

        public void onReset() {
        }

        public abstract void onStart(Context context);

        public abstract void onStop(Context context);

        public abstract void onDestroy(Context context);
    }
}
