/*
 * Provides the handshake message type. It is tagged hide = true and draws no row of its own:
 * createView returns null and bindContent does nothing. Its summary is the message text with emoji
 * parsed, or null when there is no text. A long press opens an action sheet whose only item, code
 * 0, deletes the message through DeleteMessageListener.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.utils.EmojiManager;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.message.HandshakeMessage;

import java.util.ArrayList;

/**
 * 握手协议
 */

@ProviderTag(messageContent = HandshakeMessage.class, showPortrait = false, centerInHorizontal = true, hide = true)
public class HandshakeMessageProvider extends MessageProvider.BaseMessageProvider<HandshakeMessage> {

    @Override
    public Spannable getSummary(HandshakeMessage data) {

        // Null is returned both for a missing message and for one without content, so callers must
        // accept a null summary.
        if (data != null && data.getContent() != null)
            return new SpannableString(EmojiManager.parseEmoji(data.getContent()));
        else
            return null;
    }

    @Override
    public void onClick(View view, int position, HandshakeMessage content, UIMessage message) {
        // A tap goes to onClickContent, an empty hook that a subclass can override.
        onClickContent(view, position, content, message);
    }

    @Override
    public void onLongClick(View view, int position, HandshakeMessage content, UIMessage message) {
        showDeleteDialog(view, position, content, message);
    }

    @Override
    public void bindContent(View view, int position, HandshakeMessage content, UIMessage message) {
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return null;
    }


    /**
     * 点击消息内容事件。
     *
     * @param view      触发点击的 View。
     * @param position  触发点击的 View 的位置。
     * @param content   该消息 ViewHolder 绑定的消息对象。
     * @param message   该消息 ViewHolder 对象。
     */
    public void onClickContent(View view, int position, HandshakeMessage content, UIMessage message) {

    }

    /**
     * 显示删除Dialog.
     *
     * @param v         点击View.
     * @param position  当前 View 的位置.
     * @param content   Message 内容体.
     * @param data      Message 对象.
     */
    public void showDeleteDialog(View v, int position, HandshakeMessage content, final UIMessage data) {

        // The sheet is built on the pressed view's context, while the item label comes from the
        // application context.
        final ActionSheetDialog dialog = new ActionSheetDialog(v.getContext());
        ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<>();
        list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_delete), 0));
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);

        // The listener keeps the UIMessage so it can delete the message by id when code 0 is
        // chosen.
        dialog.setItems(list, new DeleteMessageListener(this, data));
        dialog.show();
    }
}
