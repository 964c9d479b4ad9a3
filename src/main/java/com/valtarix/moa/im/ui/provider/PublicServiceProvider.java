/*
 * Draws a ShareWorkflowMessage as a card and opens its page on tap. createView keeps the three
 * child views in a holder on the tag. bindContent picks the bubble side by direction and fills in
 * the picture, name and description from the message fields. onClick starts CustomBrowserActivity
 * with the flow's url, and a long press opens the delete menu.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.ShareWorkflowMessage;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.webview.CustomBrowserActivity;

import io.rong.imlib.model.Message;

/**
 * A shared workflow, shown as a card like a public-service article (ShareWorkflowMessage, layout
 * rc_item_shareworkflow_message): its picture, name and description. A tap opens the flow's page
 * in the browser.
 */
@ProviderTag(messageContent = ShareWorkflowMessage.class, showProgress = false)
public class PublicServiceProvider extends MessageProvider.BaseMessageProvider<ShareWorkflowMessage> {
    /**
     * Used only by getSummary, which has no row view to get a context from; the row methods use
     * the view's own context.
     */
    private final Context context;

    public PublicServiceProvider(Context context) {
        this.context = context;
    }

    class ViewHolder {
        AsyncImageView image;
        TextView nameText;
        TextView descText;
    }

    @Override
    public View createView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_shareworkflow_message, null);
        ViewHolder holder = new ViewHolder();
        holder.image = (AsyncImageView) view.findViewById(R.id.rc_msg_iv_flow_type_image);
        holder.nameText = (TextView) view.findViewById(R.id.rc_msg_tv_flow_name);
        holder.descText = (TextView) view.findViewById(R.id.rc_msg_tv_flow_desc);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindContent(View view, int position, ShareWorkflowMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The background is set on every bind, so a recycled card takes the side of its current
        // message.
        view.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_ic_bubble_right_file : R.drawable.rc_ic_bubble_left_file);
        holder.image.loadImage(content.wfImgurl, R.drawable.icon_default_app);
        holder.nameText.setText(content.wfName);
        holder.descText.setText(content.wfDesc);
    }

    @Override
    public void onClick(View view, int position, ShareWorkflowMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), CustomBrowserActivity.class);
        // The url is passed on unchanged; a null wfUrl still starts the activity, with a null
        // extra.
        intent.putExtra("url", content.wfUrl);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onLongClick(View view, int position, ShareWorkflowMessage content, UIMessage message) {
        VideoMessageProvider.showDeleteMenu(view, message);
    }

    @Override
    public Spannable getSummary(ShareWorkflowMessage content) {
        // Label followed by the flow name; a null wfName appears as the text "null" through string
        // concatenation.
        return new SpannableString(context.getString(R.string.rc_message_content_workflow) + content.wfName);
    }
}
