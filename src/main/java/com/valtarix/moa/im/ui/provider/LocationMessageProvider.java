/*
 * Draws a message of a kind that is not otherwise handled as a centred notice with a fixed text
 * taken from AppConfig.appContext. The text view is kept as the view's tag and filled from
 * getSummary, so the row and the summary read alike. A tap does nothing, and a long press opens
 * VideoMessageProvider's delete menu.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.model.MessageContent;

/**
 * The row for a message whose kind this app does not show (a location, say): a centred notice
 * (layout rc_item_information_notification_message). Registered for MessageContent itself, it is
 * what the message list falls back to when no provider is registered for a content type.
 */
@ProviderTag(messageContent = MessageContent.class, showPortrait = false, centerInHorizontal = true, showProgress = false, showWarning = false)
public class LocationMessageProvider extends MessageProvider.BaseMessageProvider<MessageContent> {

    @Override
    public View createView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        // The tag holds the TextView itself rather than a holder, and bindContent casts it back.
        view.setTag(view.findViewById(R.id.rc_msg));
        return view;
    }

    @Override
    public void bindContent(View view, int position, MessageContent content, UIMessage message) {
        ((TextView) view.getTag()).setText(getSummary(content));
    }

    @Override
    public void onClick(View view, int position, MessageContent content, UIMessage message) {
        // Nothing to open for a message that is not shown.
    }

    @Override
    public void onLongClick(View view, int position, MessageContent content, UIMessage message) {
        VideoMessageProvider.showDeleteMenu(view, message);
    }

    @Override
    public Spannable getSummary(MessageContent content) {
        // The content is never read, so every such message gives the same text whatever it holds.
        return new SpannableString(AppConfig.appContext.getString(R.string.rc_message_unknown));
    }
}
