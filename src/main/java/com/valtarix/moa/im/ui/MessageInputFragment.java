/*
 * Runs the input bar of one chat, identified by the fragment uri's last path segment (the
 * conversation type) and its targetId parameter. When the view is created, the type's input
 * plugins are attached, and the stored draft is fetched asynchronously and put in by showDraft,
 * which only then starts the text watcher for typing status. Sending happens in onClick, and
 * onPause writes the field back as the draft or clears it. Plugin activity results are routed by
 * packing the plugin's list position into the request code in startPluginActivity, and
 * onActivityResult unpacks it.
 */
package com.valtarix.moa.im.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.ui.provider.InputPlugin;
import com.valtarix.moa.im.ui.widget.InputView;
import com.valtarix.moa.im.utils.EmojiManager;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The input bar of a chat (layout rc_fr_messageinput): sends the typed text, keeps it as the
 * conversation's draft while the chat is left, and hosts the input plugins (picture, file) of the
 * conversation type. A plugin's activity result comes back to that plugin.
 */
public class MessageInputFragment extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private InputView inputView;
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * The order of this list is significant: a plugin's index is packed into request codes, grid
     * positions index into it, and its first entry sends the typing status.
     */
    private final List<InputPlugin.TextInputPlugin> plugins = new ArrayList<>();
    /** The draft as the store holds it (null for none). */
    private String draft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_messageinput, container, false);
        // For example, a uri ending in "/private" gives PRIVATE; a segment that names no type
        // makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(getFragmentUri().getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = getFragmentUri().getQueryParameter("targetId");
        inputView = (InputView) view.findViewById(R.id.rc_input);
        Conversation conversation = Conversation.obtain(conversationType, targetId, null);
        InputPlugin.TextInputPlugin[] typePlugins = ImManager.getInstance().getConversationProviders(conversationType);
        // The list is emptied first so that a recreated view does not add the plugins a second
        // time.
        plugins.clear();
        if (typePlugins != null) {
            for (InputPlugin.TextInputPlugin plugin : typePlugins) {
                plugin.setConversation(conversation);
                // Every plugin attached here is detached again in onDestroyView.
                plugin.attach(this, inputView);
                plugins.add(plugin);
            }
        }
        inputView.setPlugins(plugins, this);
        inputView.setInputClickListener(this);
        inputView.setCustomServiceMode(conversationType == Conversation.ConversationType.CUSTOMER_SERVICE, null);
        // The answer comes back in DraftTextCallback, which calls showDraft only while the view
        // still exists.
        RongIMClient.getInstance().getTextMessageDraft(conversationType, targetId, new DraftTextCallback(this));
        return view;
    }

    void showDraft(String text) {
        // The store's value is kept even when it is null, so onPause can tell whether there is a
        // stored draft to clear.
        draft = text;
        // The draft is used only if the field is still empty, so text typed before the answer
        // arrived is not overwritten.
        if (!TextUtils.isEmpty(text) && inputView.getEditText().length() == 0) {
            inputView.getEditText().setText(EmojiManager.parseEmoji(text));
            inputView.getEditText().setSelection(inputView.getEditText().length());
        }
        // The watcher is added after the draft is set, so restoring the draft does not send a
        // typing status.
        inputView.getEditText().addTextChangedListener(this);
    }

    /**
     * The send button: the text goes out as a text message, with "name:text" as push content. A
     * tap on the text field closes the emoji or plugin panel for the keyboard.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rc_edit_text) {
            inputView.collapse();
            return;
        }
        if (v.getId() != R.id.rc_send) {
            return;
        }
        String text = inputView.getEditText().getText().toString();
        // Whitespace-only input is not sent, but non-blank text goes out untrimmed, spaces
        // included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        // The push content is the user name, a colon and the text; for example, user A typing hi
        // gives "A:hi".
        RongIMHelper.sendTextMessage(message, AccountInfoManager.INSTANCE.getUserName() + ":" + text, null);
        // The field is emptied as soon as the message is handed over, whatever the send outcome,
        // and the empty field means onPause clears the draft.
        inputView.getEditText().setText("");
    }

    /**
     * A plugin of the grid. Reading the pictures and files it opens needs the storage permission
     * (granted per app up to Android 12): without it the permission is asked for, through the app's
     * listener when it has set one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The check runs only on API levels 23 to 32, because runtime permissions start at 23 and
        // READ_EXTERNAL_STORAGE no longer covers media from 33 on.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
                && ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            RongIM.PermissionRequestListener listener = ImManager.getInstance().getPermissionRequestListener();
            if (listener != null) {
                // Either way, this tap does not open the plugin, so the user must tap it again
                // once the permission is granted.
                listener.onPermissionResult(new String[]{permission}, 100);
            } else {
                requestPermissions(new String[]{permission}, 100);
            }
            return;
        }
        inputView.collapse();
        // The grid position is used directly as an index into plugins, so the grid must list them
        // in the same order.
        plugins.get(position).onClick(view);
    }

    /**
     * Started through the conversation fragment; the plugin's place and its own code share the
     * 12 bits FragmentRequestActivity leaves (8 bits for the code).
     */
    public void startPluginActivity(InputPlugin plugin, Intent intent, int requestCode) {
        // The plugin's index plus one goes above the low 8 bits and the plugin's own code fills
        // them. For example, index 1 with code 3 gives (2<<8)+3 = 515, and code 259 would also
        // become 3. The plus one makes even index 0 give a non-zero high part.
        int code = ((plugins.indexOf(plugin) + 1) << 8) + (requestCode & 0xff);
        ((FragmentRequestActivity) getParentFragment()).startFragmentForResult(this, intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unpacking 515 gives 515>>8 = 2, so index 1, and 515&0xff = 3. A code below 256 that was
        // not made here gives index -1 and is ignored.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    boolean onBackPressed() {
        // It returns true only when an open panel was collapsed, so back closes the panel before
        // leaving the chat; before the view exists, it returns false.
        return inputView != null && inputView.collapse();
    }

    /**
     * Text left in the field is kept as the conversation's draft; an emptied field clears it.
     */
    @Override
    public void onPause() {
        super.onPause();
        String text = inputView.getEditText().getText().toString();
        // Any non-empty text, including spaces only, is saved as the draft.
        if (!TextUtils.isEmpty(text)) {
            RongIMClient.getInstance().saveTextMessageDraft(conversationType, targetId, text, null);
            draft = text;
        } else if (draft != null) {
            RongIMClient.getInstance().clearTextMessageDraft(conversationType, targetId, null);
            draft = null;
        }
    }

    @Override
    public void onDestroyView() {
        for (InputPlugin plugin : plugins) {
            plugin.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Tells the other side that the user is typing text. */
    @Override
    public void afterTextChanged(Editable s) {
        // The typing status is sent through the first plugin only, with the TextMessage tag value
        // as its type, and not when the field is empty or there are no plugins.
        if (s.length() > 0 && !plugins.isEmpty()) {
            plugins.get(0).sendTypingStatus2(TextMessage.class.getAnnotation(MessageTag.class).value());
        }
    }
}
