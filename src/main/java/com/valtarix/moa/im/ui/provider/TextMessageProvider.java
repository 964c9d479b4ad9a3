/*
 * Builds the plain text bubble on top of the rated text provider. It reuses that provider's
 * ViewHolder and its long-click and link listeners, but inflates a layout without the rating.
 * bindContent sets the bubble side and text colour by direction and shows the message's text.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.R;
import com.valtarix.moa.im.data.LinkTextView;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.widget.InterceptingLinkMovementMethod;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * A plain text message in a bubble (layout rc_item_text_message), with emoji pictures and links.
 * Summary, copy/delete menu and link handling are those of the rated text row it extends; only the
 * row itself has no rating.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageProvider extends EvaluateTextMessageItemProvider {

    @Override
    public View createView(Context context, ViewGroup viewgroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentView = (LinkTextView) view.findViewById(R.id.rc_msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindContent(View view, int position, MessageContent content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
        view.setBackgroundResource(send ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        holder.contentView.setTextColor(view.getResources().getColor(send ? R.color.common_text_color_reverse : R.color.common_text_color_primary));
        // The text comes from the UIMessage, not from the content argument, so the row shows
        // whatever getTextMessageContent holds.
        holder.contentView.setText(message.getTextMessageContent());
        // Listeners are created on every bind so that the menu and link taps act on this row's
        // message and position. The TextMessage cast holds because this provider is registered for
        // TextMessage.
        holder.contentView.setOnLongClickListener(new TextLongClickListener(this, view, position, (TextMessage) content, message));
        holder.contentView.setMovementMethod(new InterceptingLinkMovementMethod(new LinkClickListener(this, view)));
    }
}
