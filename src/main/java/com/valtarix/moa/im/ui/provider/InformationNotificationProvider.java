/*
 * Renders information notification messages as centered plain text with no portrait, progress or
 * warning, as the ProviderTag declares. createView inflates the layout, enables link taps and
 * stores a ViewHolder as the view's tag. bindContent reads that tag back, so it needs a view made
 * by createView. Summaries are the message text as a SpannableString, or null when the message or
 * its text is missing or empty. Taps forward to the empty onClickMessage, and long taps do
 * nothing.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

@ProviderTag(centerInHorizontal = true, messageContent = InformationNotificationMessage.class, showPortrait = false, showProgress = false, showSummaryWithName = false, showWarning = false)
public class InformationNotificationProvider extends MessageProvider.BaseMessageProvider {

    public InformationNotificationProvider() {
    }

    class ViewHolder {
        TextView textView;
    }

    @Override
    public Spannable getSummary(MessageContent data) {
        // The cast relies on this provider being registered for InformationNotificationMessage
        // through the ProviderTag; any other content type throws ClassCastException.
        return buildSummary((InformationNotificationMessage) data);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) v.findViewById(R.id.rc_msg);
        // LinkMovementMethod lets clickable spans inside the notification text respond to taps.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindContent(View v, final int position, MessageContent data, final UIMessage msg) {
        bindText(v, position, (InformationNotificationMessage) data, msg);
    }

    public void bindText(View v, final int position, InformationNotificationMessage message, final UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // With a null message or empty text, setText is skipped and the TextView keeps whatever
        // text it already had.
        if (message != null && !TextUtils.isEmpty(message.getMessage())) {
            holder.textView.setText(message.getMessage());
        }
    }

    public Spannable buildSummary(InformationNotificationMessage data) {
        if (data == null || TextUtils.isEmpty(data.getMessage())) {
            return null;
        }
        return new SpannableString(data.getMessage());
    }

    public void onClickMessage(View v, int position, InformationNotificationMessage message, UIMessage uiMessage) {

    }

    public void onAfterBindMessage(View v, int position, InformationNotificationMessage message, UIMessage uiMessage) {

    }

    @Override
    public void onClick(View view, int position, MessageContent content, UIMessage message) {
        this.onClickMessage(view, position, (InformationNotificationMessage) content, message);
    }

    @Override
    public void onLongClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
