/*
 * Renders a customer-service text message that carries a yes/no evaluation prompt in a chat list.
 * createView inflates the layout and stores a ViewHolder as the view's tag, and bindContent reads
 * that tag back, so a view must come from createView before it is bound. Binding picks the bubble
 * and text colour by message direction, shows either the two rating buttons or the completed mark
 * according to the message's evaluated flag, and wires the click, long-click and link listeners
 * from this package. A long click opens an action sheet whose copy and delete items
 * MessageMenuListener handles, and getSummary gives a shortened, emoji-parsed preview.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.LinkTextView;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.widget.InterceptingLinkMovementMethod;
import com.valtarix.moa.im.utils.EmojiManager;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;

public class EvaluateTextMessageItemProvider extends MessageProvider.BaseMessageProvider{
    @Override
    public Spannable getSummary(MessageContent messagecontent){
        // The cast is unchecked, so this provider only works with TextMessage content.
        return buildSpannable((TextMessage)messagecontent);
    }
    @Override
    public void onClick(View view, int i, MessageContent messagecontent, UIMessage uimessage){
        onTextClick(view, i, (TextMessage)messagecontent, uimessage);
    }
    @Override
    public void onLongClick(View view, int i, MessageContent messagecontent, UIMessage uimessage){
        showContextMenu(view, i, (TextMessage)messagecontent, uimessage);
    }
    @Override
    public void bindContent(View view, int i, MessageContent messagecontent, UIMessage uimessage){
        bindEvaluateView(view, i, (TextMessage)messagecontent, uimessage);
    }
    @Override
    public View createView(Context context, ViewGroup viewgroup){
        LayoutInflater layoutinflater = LayoutInflater.from(context);
        // Inflating without a parent means the view is not attached here.
        View view = layoutinflater.inflate(R.layout.rc_item_text_message_evaluate, null);
        ViewHolder viewholder = new ViewHolder();
        viewholder.contentView = (LinkTextView)view.findViewById(R.id.evaluate_text);
        viewholder.promptView = (TextView)view.findViewById(R.id.tv_prompt);
        viewholder.yesView = (ImageView)view.findViewById(R.id.iv_yes);
        viewholder.noView = (ImageView)view.findViewById(R.id.iv_no);
        viewholder.completeView = (ImageView)view.findViewById(R.id.iv_complete);
        viewholder.praiseLayout = (RelativeLayout)view.findViewById(R.id.layout_praise);
        // bindEvaluateView and showContextMenu cast this tag back to ViewHolder, so a view not
        // built by this method would fail in both.
        view.setTag(viewholder);
        return view;
    }
    /**
     * Returns null when the message or its content is null. Otherwise only the first 100
     * characters are emoji-parsed, so a 250-character message gives a preview built from
     * characters 0 to 99.
     */
    public Spannable buildSpannable(TextMessage textmessage){
        SpannableString spannablestring;
        if(textmessage == null)
        {
            spannablestring = null;
        } else
        {
            String s = textmessage.getContent();
            if(s != null){
                int i = s.length();
                if(i > 100){
                 s = s.substring(0, 100);
                }

                spannablestring = new SpannableString(EmojiManager.parseEmoji(s));
            } else {
                spannablestring = null;
            }
        }
        return spannablestring;
    }
    /**
     * Does nothing, so taps routed through onClick have no effect.
     */
    public void onTextClick(View view, int i, TextMessage textmessage, UIMessage uimessage){
    }
    /**
     * Marks the holder as selected, clears any text selection, then shows a cancelable sheet with
     * copy at index 0 and delete at index 1. MessageMenuListener switches on those indices, so the
     * list order must match it.
     */
    public void showContextMenu(View view, int i, final TextMessage textMessage, final UIMessage uiMessage){
        ((ViewHolder)view.getTag()).selected = true;
        Object obj = view;
        // The selection is cleared only when the given view is itself a TextView whose text is
        // Spannable.
        if(((View) (obj)) instanceof TextView){
            CharSequence charsequence = ((TextView)((View) (obj))).getText();
            if(charsequence != null && ((CharSequence) (charsequence)) instanceof Spannable)
            {
                obj = (Spannable)charsequence;
                Selection.removeSelection(((Spannable) (obj)));
            }
        }
        ActionSheetDialog actionsheetdialog = new ActionSheetDialog(view.getContext());
        ArrayList arraylist = new ArrayList();
        arraylist.add(new com.valtarix.moa.widget.ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_copy), 0));
        arraylist.add(new com.valtarix.moa.widget.ActionSheetDialog.ActionSheetItem(ImManager.getInstance().getString(R.string.rc_dialog_item_message_delete), 1));
        // The sheet can be dismissed without a choice, and then nothing is copied or deleted.
        actionsheetdialog.setCancelable(true).setCanceledOnTouchOutside(true);
        actionsheetdialog.setItems(arraylist, new MessageMenuListener(this,view, textMessage, uiMessage));
        actionsheetdialog.show();
    }
    /**
     * Every visibility, prompt, text and listener is set on each call, so nothing left on the
     * holder from an earlier message carries over to this one.
     */
    public void bindEvaluateView(View view, int i, TextMessage textmessage, final UIMessage uimessage){
        final ViewHolder viewholder = (ViewHolder)view.getTag();
        // Clearing pendingText makes any delayed setter posted by an earlier bind fail its
        // identity check and skip, so stale text cannot overwrite the new message.
        viewholder.pendingText = null;
        if(uimessage.getMessageDirection() == Message.MessageDirection.SEND)
        {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            viewholder.contentView.setTextColor(view.getResources().getColor(R.color.common_text_color_reverse));
        } else
        {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            viewholder.contentView.setTextColor(view.getResources().getColor(R.color.common_text_color_primary));
        }
        // The rating listeners set this flag, so rebinding after a rating keeps the completed mark
        // and its prompt instead of the buttons.
        if(uimessage.getEvaluated()) {
            viewholder.yesView.setVisibility(View.GONE);
            viewholder.noView.setVisibility(View.GONE);
            viewholder.completeView.setVisibility(View.VISIBLE);
            viewholder.promptView.setText("\u611F\u8C22\u60A8\u7684\u8BC4\u4EF7");
        } else
        {
            viewholder.yesView.setVisibility(View.VISIBLE);
            viewholder.noView.setVisibility(View.VISIBLE);
            viewholder.completeView.setVisibility(View.GONE);
            viewholder.promptView.setText("\u60A8\u5BF9\u6211\u7684\u56DE\u7B54");
        }
        // New listeners are built on each bind and capture this message and holder, so a rating
        // always applies to the message being shown.
        viewholder.yesView.setOnClickListener(new PositiveEvaluateClickListener(this, uimessage, viewholder));
        viewholder.noView.setOnClickListener(new NegativeEvaluateClickListener(this, uimessage, viewholder));
        final LinkTextView contentView = viewholder.contentView;
        if(uimessage.getTextMessageContent() != null)
        {
            int length = uimessage.getTextMessageContent().length();
            // Text of up to 500 characters is set at once, and so is any text when the view has no
            // handler because it is not attached. A 501-character message on an attached view is
            // set 50 ms later.
            if((view.getHandler() == null) || length <= 500) {
                contentView.setText(uimessage.getTextMessageContent());
            } else {
                // long texts are set after a short delay
                viewholder.pendingText = new Runnable(){
                    public void run() {
                        // This runnable drops its work if the holder was rebound after it was
                        // posted.
                        if(contentView != null && viewholder.pendingText == this) {
                            contentView.setText(uimessage.getTextMessageContent());
                        }
                    }
               };
                view.getHandler().postDelayed(viewholder.pendingText, 50L);
            }
        }
        viewholder.contentView.setClickable(true);
        // The no-op listener makes plain taps on the text do nothing, while long clicks open the
        // menu and link taps go to LinkClickListener.
        viewholder.contentView.setOnClickListener(new EmptyClickListener(this));
        viewholder.contentView.setOnLongClickListener(new TextLongClickListener(this, view, i, textmessage, uimessage));
        viewholder.contentView.setMovementMethod(new InterceptingLinkMovementMethod(new LinkClickListener(this, view)));
    }

    /**
     * Caches the child views of one row plus transient state: showContextMenu sets selected, and
     * pendingText holds the latest deferred text setter.
     */
    class ViewHolder {
        boolean selected;
        Runnable pendingText;
        LinkTextView contentView;
        TextView promptView;
        ImageView yesView;
        ImageView noView;
        ImageView completeView;
        RelativeLayout praiseLayout;
    }
}
