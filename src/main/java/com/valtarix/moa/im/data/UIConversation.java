/*
 * Snapshot of a stored conversation for one list row, built by obtain and passed between
 * components as a Parcelable. obtain copies the fields once, so later changes to the conversation
 * do not show until a new row is built. The list can still change the title, unread count, draft
 * and sent status through setters. writeToParcel and CREATOR must write and read the same fields
 * in the same order, with enums carried as their names.
 */
package com.valtarix.moa.im.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valtarix.moa.im.ImManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * A row of the conversation list: the stored conversation, with its latest message as the summary
 * its message provider gives. The title starts as the stored one; the list may set a better one.
 */
public class UIConversation implements Parcelable {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    /**
     * A CharSequence, so spans a provider puts in a summary are kept.
     */
    private CharSequence content;
    private long time;
    private int unreadCount;
    private boolean top;
    private String draft;
    private Message.SentStatus sentStatus;
    private Conversation.ConversationNotificationStatus notificationStatus;

    private UIConversation() {
    }

    /**
     * Needs ImManager initialised, since the summary comes from getInstance().
     */
    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.targetId = conversation.getTargetId();
        // A null or empty stored title falls back to the target id, so a conversation with target
        // u1 and no title shows u1.
        ui.title = TextUtils.isEmpty(conversation.getConversationTitle()) ? conversation.getTargetId() : conversation.getConversationTitle();
        // Null when there is no latest message, or when no provider exists for it, the
        // MessageContent.class fallback included.
        ui.content = ImManager.getInstance().getSummary(conversation.getLatestMessage());
        ui.time = conversation.getSentTime();
        ui.unreadCount = conversation.getUnreadMessageCount();
        ui.top = conversation.isTop();
        ui.draft = conversation.getDraft();
        ui.sentStatus = conversation.getSentStatus();
        ui.notificationStatus = conversation.getNotificationStatus();
        return ui;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public void setUIConversationTitle(String title) {
        this.title = title;
    }

    /** Summary of the latest message; null when there is none. */
    public CharSequence getConversationContent() {
        return content;
    }

    public long getUIConversationTime() {
        return time;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public void setUnReadMessageCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums go as name() strings and null as a null string, so createFromParcel can tell the
        // two apart and rebuild the value with valueOf.
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(title);
        // TextUtils keeps the summary's parcelable spans; CHAR_SEQUENCE_CREATOR reads it back at
        // the matching position.
        TextUtils.writeToParcel(content, dest, flags);
        dest.writeLong(time);
        dest.writeInt(unreadCount);
        // Written as 1 for pinned and 0 otherwise, and read back as == 1.
        dest.writeInt(top ? 1 : 0);
        dest.writeString(draft);
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeString(notificationStatus == null ? null : notificationStatus.name());
    }

    public static final Parcelable.Creator<UIConversation> CREATOR = new Parcelable.Creator<UIConversation>() {
        @Override
        public UIConversation createFromParcel(Parcel in) {
            UIConversation ui = new UIConversation();
            String type = in.readString();
            // valueOf throws IllegalArgumentException for a name that this build's enum does not
            // have.
            ui.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
            ui.targetId = in.readString();
            ui.title = in.readString();
            ui.content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            ui.time = in.readLong();
            ui.unreadCount = in.readInt();
            ui.top = in.readInt() == 1;
            ui.draft = in.readString();
            String sent = in.readString();
            ui.sentStatus = sent == null ? null : Message.SentStatus.valueOf(sent);
            String status = in.readString();
            ui.notificationStatus = status == null ? null : Conversation.ConversationNotificationStatus.valueOf(status);
            return ui;
        }

        @Override
        public UIConversation[] newArray(int size) {
            return new UIConversation[size];
        }
    };
}
