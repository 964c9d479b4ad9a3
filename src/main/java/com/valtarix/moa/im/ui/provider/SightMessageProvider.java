/*
 * Draws a recall notice as a centred line and builds its summary text. getSummary compares the
 * operator with the logged-in user from AccountInfoManager; otherwise it names the operator
 * through UserInfoManager. bindContent puts that same text into the TextView kept on the tag, so
 * the row and the summary always agree.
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
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.message.RecallNotificationMessage;

/**
 * The notice left where a message was recalled (RecallNotificationMessage), centred like the other
 * notices (layout rc_item_information_notification_message): "you" or the sender's name.
 */
@ProviderTag(messageContent = RecallNotificationMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false, showWarning = false, showSummaryWithName = false)
public class SightMessageProvider extends MessageProvider.BaseMessageProvider<RecallNotificationMessage> {

    @Override
    public View createView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        view.setTag(view.findViewById(R.id.rc_msg));
        return view;
    }

    @Override
    public void bindContent(View view, int position, RecallNotificationMessage content, UIMessage message) {
        ((TextView) view.getTag()).setText(getSummary(content));
    }

    @Override
    public void onClick(View view, int position, RecallNotificationMessage content, UIMessage message) {
        // A notice has no tap action; a long press deletes it.
    }

    @Override
    public void onLongClick(View view, int position, RecallNotificationMessage content, UIMessage message) {
        VideoMessageProvider.showDeleteMenu(view, message);
    }

    @Override
    public Spannable getSummary(RecallNotificationMessage content) {
        String operator = content.getOperatorId();
        // A null operator never counts as the current user, so it goes to the named branch.
        if (operator != null && operator.equals(AccountInfoManager.INSTANCE.getUserID())) {
            return new SpannableString(AppConfig.appContext.getString(R.string.rc_you_recalled_a_message));
        }
        // A null operator skips the lookup. An unknown user, or one without a name, falls back to
        // the operator id, so user 1002 unknown gives the notice with 1002; a null operator passes
        // null into the format.
        MUserInfo user = operator == null ? null : UserInfoManager.getInstance().getUserInfo(operator, false);
        String name = user != null && user.mUserName != null ? user.mUserName : operator;
        return new SpannableString(AppConfig.appContext.getString(R.string.rc_recalled_a_message, name));
    }
}
