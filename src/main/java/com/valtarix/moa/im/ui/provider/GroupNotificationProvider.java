/*
 * Turns a group-change notification, whose payload is a JSON string, into one line of text in two
 * places: getSummary builds the short text used outside the chat screen, and renderNotification
 * writes text into the centred row made by createView. Both read the same keys (operatorNickname,
 * targetGroupName, targetUserDisplayNames, targetUserIds) and build a separated list of target
 * names. Each name resolves in order: the current user becomes the localized "you", then a cached
 * user name, then the payload display name at the same index. The text is then chosen by the
 * operation string. The two paths are separate code, so a change in wording usually has to be made
 * in both.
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
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.message.GroupNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组资料变更通知消息
 */
@ProviderTag(messageContent = GroupNotificationMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false, showProgress = false)
public class GroupNotificationProvider extends MessageProvider.BaseMessageProvider<GroupNotificationMessage> {

    /**
     * Holder that createView stores as the row's tag and renderNotification reads back; it keeps
     * only the text line.
     */
    class GroupNotificationViewHolder {
        TextView textView;
    }

    @Override
    public Spannable getSummary(GroupNotificationMessage data) {


        // These defaults stay empty when the payload is not valid JSON, so the text then has an
        // empty operator name and no targets.
        String operatorNickname = "";
        List<String> targetUserDisplayNames = new ArrayList<>();
        List<String> usrIds = new ArrayList<>();
        String targetGroupNick = "";

        JSONObject jsonObject = null;

        try {
            // A parse error is only logged; jsonObject stays null and the empty defaults above are
            // used.
            jsonObject = new JSONObject(data.getData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            // optString returns an empty string for a missing key instead of throwing.
            operatorNickname = jsonObject.optString("operatorNickname");
            targetGroupNick = jsonObject.optString("targetGroupName");
            // This array runs parallel to targetUserIds: entry i is used only as the fallback name
            // for id i.
            JSONArray jsonArray = jsonObject.optJSONArray("targetUserDisplayNames");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An element that cannot be read is logged and skipped, which moves every
                        // later name one place earlier against the id list.
                        targetUserDisplayNames.add((String) jsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONArray jsonArrayUserIds = jsonObject.optJSONArray("targetUserIds");
            if (jsonArrayUserIds != null) {
                for (int i = 0; i < jsonArrayUserIds.length(); i++) {
                    try {
                        usrIds.add((String) jsonArrayUserIds.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        final Context mContext = AppConfig.appContext;

        // Example: ids ["me","u2","u3"], where "me" is the current user, u2 is cached as "Ann" and
        // u3 is not cached, with display names ["x","y","Cy"], gives you+sep+Ann+sep+Cy+sep. Empty
        // ids are skipped. An uncached id with no display name at its index adds nothing.
        for (int i = 0; i < usrIds.size(); i++) {
            String usrId = usrIds.get(i);
            if (!TextUtils.isEmpty(usrId)) {

                // getUserID() is the receiver of equals, so it must not be null here.
                if (AccountInfoManager.INSTANCE.getUserID().equals(usrId)) {
                    sb.append(mContext.getString(R.string.you)).append(mContext.getString(R.string.divided_string));
                } else {
                    // The false argument goes unchanged to UserInfoManager. A null result falls
                    // back to the payload's display name.
                    MUserInfo userInfo = UserInfoManager.getInstance().getUserInfo(usrId, false);
                    if (userInfo != null) {
                        sb.append(userInfo.mUserName).append(mContext.getString(R.string.divided_string));
                    } else {
                        if (targetUserDisplayNames != null && targetUserDisplayNames.size() > i) {
                            sb.append(targetUserDisplayNames.get(i)).append(mContext.getString(R.string.divided_string));
                        }
                    }
                }
            }
        }

        String s = sb.toString();

        if (s.length() > 0) {
            // Drops the last character. With a one-character divided_string, that is the separator
            // after the final name. An empty list stays empty.
            s = s.substring(0, s.length() - 1);
        }


        // getOperation() is the receiver of every equals call below, so it must not be null here.
        // An unmatched value reaches the generic label at the end.
        if (data.getOperation().equals("Add")) {
            // If the operator is the first target, the text shows the operator joining, using the
            // payload nickname. Otherwise it names who invited the listed users, using "you" when
            // the operator is the current user.
            if (usrIds != null && usrIds.size() > 0 && data.getOperatorUserId().equals(usrIds.get(0))) {
                return new SpannableString(operatorNickname + mContext.getString(R.string.join_group));
            } else if (!data.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                return new SpannableString(operatorNickname + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
            } else {
                return new SpannableString(mContext.getString(R.string.you) + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
            }

        } else if (data.getOperation().equals("Kicked")) {
            // Kicked, Create and Rename use "you" when the operator is the current user. Dismiss
            // and Quit always use the payload nickname.
            if (!data.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                return new SpannableString(operatorNickname + mContext.getString(R.string.remove_group_before_str) + s + mContext.getString(R.string.remove_group_after_str));
            } else {
                return new SpannableString(mContext.getString(R.string.you) + mContext.getString(R.string.remove_group_before_str) + s + mContext.getString(R.string.remove_group_after_str));
            }
        } else if (data.getOperation().equals("Create")) {
            if (!data.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                return new SpannableString(operatorNickname + mContext.getString(R.string.created_group));
            } else {
                return new SpannableString(mContext.getString(R.string.you) + mContext.getString(R.string.created_group));
            }
        } else if (data.getOperation().equals("Dismiss")) {
            return new SpannableString(operatorNickname + mContext.getString(R.string.dismiss_groups));
        } else if (data.getOperation().equals("Quit")) {
            return new SpannableString(operatorNickname + mContext.getString(R.string.quit_groups));
        } else if (data.getOperation().equals("Rename")) {
            if (!data.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                // The new group name comes from targetGroupName and is wrapped in double quotes.
                return new SpannableString(operatorNickname + mContext.getString(R.string.change_group_name) + "\"" + targetGroupNick + "\"");
            } else {
                return new SpannableString(mContext.getString(R.string.you) + mContext.getString(R.string.change_group_name) + "\"" + targetGroupNick + "\"");
            }
        }

        // Generic label for any operation not matched above.
        return new SpannableString("[群组通知]");
    }

    @Override
    public void onClick(View view, int position, GroupNotificationMessage content, UIMessage message) {
        // Delegates to onClickDetail, which does nothing here; a subclass can override it to react
        // to taps.
        onClickDetail(view, position, content, message);
    }

    @Override
    public void onLongClick(View view, int position, GroupNotificationMessage content, UIMessage message) {
        // Delegates to onLongClickDetail, an empty hook here as well.
        onLongClickDetail(view, position, content, message);
    }

    @Override
    public void bindContent(View view, int positon, GroupNotificationMessage content, UIMessage message) {
        // BaseMessageProvider.bindView reaches this with the content already cast; all the work
        // happens in renderNotification.
        renderNotification(view, positon, content, message);
    }


    public void renderNotification(View contentView, int position, GroupNotificationMessage content, UIMessage message) {
        // The tag must be the holder set in createView; a view made by another provider would fail
        // this cast.
        GroupNotificationViewHolder holder = (GroupNotificationViewHolder) contentView.getTag();

        // A null content or message returns before anything is written, so a recycled row keeps
        // its previous text.
        if (content == null)
            return;

        if (message == null)
            return;

        String operatorNickname = "";
        List<String> targetUserDisplayNames = new ArrayList<>();
        List<String> usrIds = new ArrayList<>();
        String targetGroupNick = "";

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(content.getData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            operatorNickname = jsonObject.optString("operatorNickname");

            // Unlike getSummary, this path replaces the payload nickname with the operator's
            // cached user name when one is found. An empty or uncached id keeps the payload
            // nickname.
            String operatorUserId = jsonObject.optString("operatorUserId");

            if (!TextUtils.isEmpty(operatorUserId)) {

                MUserInfo userInfo = UserInfoManager.getInstance().getUserInfo(operatorUserId, false);

                if (userInfo != null) {

                    operatorNickname = userInfo.mUserName;
                }
            }

            targetGroupNick = jsonObject.optString("targetGroupName");
            JSONArray jsonArray = jsonObject.optJSONArray("targetUserDisplayNames");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        targetUserDisplayNames.add((String) jsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONArray jsonArrayUserIds = jsonObject.optJSONArray("targetUserIds");
            if (jsonArrayUserIds != null) {
                for (int i = 0; i < jsonArrayUserIds.length(); i++) {
                    try {
                        usrIds.add((String) jsonArrayUserIds.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        final Context mContext = AppConfig.appContext;

        // Builds the same name list as getSummary: "you" for the current user, then the cached
        // name, then the display name at the same index, each followed by divided_string.
        for (int i = 0; i < usrIds.size(); i++) {
            String usrId = usrIds.get(i);
            if (!TextUtils.isEmpty(usrId)) {

                if (AccountInfoManager.INSTANCE.getUserID().equals(usrId)) {
                    sb.append(mContext.getString(R.string.you)).append(mContext.getString(R.string.divided_string));
                } else {
                    MUserInfo userInfo = UserInfoManager.getInstance().getUserInfo(usrId, false);
                    if (userInfo != null) {
                        sb.append(userInfo.mUserName).append(mContext.getString(R.string.divided_string));
                    } else {
                        if (targetUserDisplayNames != null && targetUserDisplayNames.size() > i) {
                            sb.append(targetUserDisplayNames.get(i)).append(mContext.getString(R.string.divided_string));
                        }
                    }
                }
            }
        }

        String s = sb.toString();

        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }

        // An empty or null operation, or one that matches no branch below, leaves the text view
        // unchanged.
        if (!TextUtils.isEmpty(content.getOperation())) {

            if (content.getOperation().equals("Add")) {

                // A self-join is detected by comparing the operator's id with the first joined
                // target id. For example, when A adds only A, s is "A" and the text reads "A" +
                // join_group.
                if (usrIds.size() > 0 && content.getOperatorUserId().equals(usrIds.get(0))) {
                    holder.textView.setText(s + mContext.getString(R.string.join_group));
                    return;
                } else if (!content.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                    holder.textView.setText(operatorNickname + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
                } else {
                    holder.textView.setText(mContext.getString(R.string.you) + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
                }

            } else if (content.getOperation().equals("Kicked")) {
                if (!content.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                    holder.textView.setText(operatorNickname + mContext.getString(R.string.remove_group_before_str) + s + mContext.getString(R.string.remove_group_after_str));
                } else {
                    holder.textView.setText(mContext.getString(R.string.you) + mContext.getString(R.string.remove_group_before_str) + s + mContext.getString(R.string.remove_group_after_str));
                }
            } else if (content.getOperation().equals("Create")) {

                // Create reuses the Add wording and the same first-target test. A creator listed
                // first reads as joining; otherwise the text names who invited the listed members.
                if (usrIds.size() > 0 && content.getOperatorUserId().equals(usrIds.get(0))) {
                    holder.textView.setText(s + mContext.getString(R.string.join_group));
                    return;
                } else if (!content.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                    holder.textView.setText(operatorNickname + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
                } else {
                    holder.textView.setText(mContext.getString(R.string.you) + mContext.getString(R.string.invitation) + s + mContext.getString(R.string.to_join_group));
                }

            } else if (content.getOperation().equals("Dismiss")) {
                // Dismiss and Quit always show the operator's name, even when the operator is the
                // current user.
                holder.textView.setText(operatorNickname + mContext.getString(R.string.dismiss_groups));
            } else if (content.getOperation().equals("Quit")) {
                holder.textView.setText(operatorNickname + mContext.getString(R.string.quit_groups));
            } else if (content.getOperation().equals("Rename")) {
                // Rename shows the quoted new group name, with "you" when the current user renamed
                // it.
                if (!content.getOperatorUserId().equals(AccountInfoManager.INSTANCE.getUserID())) {
                    holder.textView.setText(operatorNickname + mContext.getString(R.string.change_group_name) + "\"" + targetGroupNick + "\"");
                } else {
                    holder.textView.setText(mContext.getString(R.string.you) + mContext.getString(R.string.change_group_name) + "\"" + targetGroupNick + "\"");
                }
            }
        }
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // The row is inflated without a parent, and only its rc_msg text view is kept.
        View view = LayoutInflater.from(context).inflate(R.layout.item_information_notification_message, null);
        GroupNotificationViewHolder holder = new GroupNotificationViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod lets clickable spans in the notification text receive taps.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    /**
     * 点击消息内容事件。
     *
     * @param view      触发点击的 View。
     * @param position  触发点击的 View 的位置。
     * @param content   该消息 ViewHolder 绑定的消息对象。
     * @param message   该消息 ViewHolder 对象。
     */
    public void onClickDetail(View view, int position, GroupNotificationMessage content, UIMessage message) {

    }

    /**
     * 长按消息内容事件。
     *
     * @param view      触发点击的 View。
     * @param position  触发点击的 View 的位置。
     * @param content   该消息 ViewHolder 绑定的消息对象。
     * @param message   该消息 ViewHolder 对象。
     */
    public void onLongClickDetail(View view, int position, GroupNotificationMessage content, UIMessage message) {

    }
}
