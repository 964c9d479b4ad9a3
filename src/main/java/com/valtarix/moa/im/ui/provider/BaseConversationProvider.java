/*
 * Draws the content part of a conversation-list row and resolves a target id to a name and
 * portrait. createView builds the view and keeps a ViewHolder in its tag, and bindView reads that
 * holder to fill in one conversation. getPath gives the adapter's title and getPaths its portrait
 * grid. Both lookups go through UserInfoManager, which may not know the user yet, so each has a
 * fallback.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ConversationProviderTag;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.timeformat.TimeFormatter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.List;

/**
 * A row of the conversation list (layout rc_item_base_conversation): title, time, the latest
 * message or the draft, the muted mark and the sent state of the latest message. The person's
 * name and portrait come from UserInfoManager; subclasses resolve other kinds of targets.
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class BaseConversationProvider implements MessageProvider.MediaPathResolver<UIConversation> {

    class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
        ImageView blockImage;
        ImageView statusImage;
    }

    @Override
    public View createView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, null);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.rc_conversation_title);
        holder.timeText = (TextView) view.findViewById(R.id.rc_conversation_time);
        holder.contentText = (TextView) view.findViewById(R.id.rc_conversation_content);
        holder.blockImage = (ImageView) view.findViewById(R.id.rc_conversation_msg_block);
        holder.statusImage = (ImageView) view.findViewById(R.id.rc_conversation_status);
        view.setTag(holder);
        return view;
    }

    /**
     * A draft is shown instead of the latest message, marked with the draft label.
     */
    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleText.setText(data.getUIConversationTitle());
        // A time of zero or below shows an empty time instead of a formatted date.
        holder.timeText.setText(data.getUIConversationTime() > 0 ? TimeFormatter.formatTime(data.getUIConversationTime(), view.getContext()) : "");
        if (!TextUtils.isEmpty(data.getDraft())) {
            String label = view.getContext().getString(R.string.rc_message_content_draft);
            SpannableStringBuilder text = new SpannableStringBuilder(label).append(data.getDraft());
            // Only the label, from 0 to its length, is coloured; the draft text after it keeps the
            // default colour. With a 4-character label, for example, the span covers characters 0
            // to 4.
            text.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.rc_draft_color)), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(text);
        } else {
            holder.contentText.setText(data.getConversationContent());
        }
        // Any status other than DO_NOT_DISTURB hides the mark, which also clears a mark left on a
        // recycled view.
        holder.blockImage.setVisibility(data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB ? View.VISIBLE : View.GONE);
        // Every branch sets the visibility, so a reused view never keeps a sending or failed mark;
        // any other state shows nothing.
        if (data.getSentStatus() == Message.SentStatus.SENDING) {
            holder.statusImage.setImageResource(R.drawable.rc_conversation_list_msg_sending);
            holder.statusImage.setVisibility(View.VISIBLE);
        } else if (data.getSentStatus() == Message.SentStatus.FAILED) {
            holder.statusImage.setImageResource(R.drawable.rc_conversation_list_msg_send_failure);
            holder.statusImage.setVisibility(View.VISIBLE);
        } else {
            holder.statusImage.setVisibility(View.GONE);
        }
    }

    /** The person's portrait, null while unknown. */
    @Override
    public Uri getUri(String id) {
        MUserInfo user = UserInfoManager.getInstance().getUserInfo(id, false);
        // An empty url counts as none, so getPaths passes a null to the grid and the default
        // avatar is drawn.
        return user == null || TextUtils.isEmpty(user.mImgUrl) ? null : Uri.parse(user.mImgUrl);
    }

    /** The person's name (the title), the id while the name is unknown. */
    @Override
    public String getPath(String id) {
        MUserInfo user = UserInfoManager.getInstance().getUserInfo(id, false);
        // Falls back to the id so the title is never empty. For example, an unknown user with id
        // 1002 is titled 1002.
        return user == null || TextUtils.isEmpty(user.mUserName) ? id : user.mUserName;
    }

    /** The pictures of the row's portrait: here the one portrait (null shows the default). */
    @Override
    public List<String> getPaths(String id) {
        Uri uri = getUri(id);
        // Always exactly one entry, possibly null, so a person's portrait grid shows a single
        // picture.
        return Collections.singletonList(uri == null ? null : uri.toString());
    }
}
