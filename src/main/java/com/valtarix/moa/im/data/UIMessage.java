/*
 * Wraps a stored IM message with two values only the message list needs, the upload progress and
 * the rating flag, and carries both through a Parcel after the base message's own fields. obtain
 * builds the wrapper from a plain message by copying its fields one by one, and
 * getTextMessageContent turns text content into displayable text with emoji images.
 */
package com.valtarix.moa.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtarix.moa.im.utils.EmojiManager;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * A message as the message list shows it: the stored message plus the upload progress of a picture
 * being sent and whether a customer-service rating was given.
 */
public class UIMessage extends Message {
    /**
     * Set only through setProgress; a wrapper built by obtain starts at 0, since nothing copies
     * it.
     */
    private int progress;
    private boolean evaluated;

    public UIMessage() {
    }

    /**
     * Reads the base fields first, then progress, then the flag, in the same order writeToParcel
     * writes them; changing one side without the other shifts every later value.
     */
    public UIMessage(Parcel in) {
        super(in);
        progress = in.readInt();
        // The flag travels as an int: 1 means true, any other value false.
        evaluated = in.readInt() == 1;
    }

    /**
     * Copies the listed fields from message into a new wrapper; progress and evaluated start at 0
     * and false, and fields not listed here keep the defaults of the no-argument constructor.
     */
    public static UIMessage obtain(Message message) {
        UIMessage ui = new UIMessage();
        ui.setMessageId(message.getMessageId());
        ui.setConversationType(message.getConversationType());
        ui.setTargetId(message.getTargetId());
        ui.setSenderUserId(message.getSenderUserId());
        ui.setUId(message.getUId());
        ui.setContent(message.getContent());
        ui.setMessageDirection(message.getMessageDirection());
        ui.setSentStatus(message.getSentStatus());
        ui.setReceivedStatus(message.getReceivedStatus());
        ui.setSentTime(message.getSentTime());
        ui.setReceivedTime(message.getReceivedTime());
        return ui;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }

    /**
     * The text of a text message with its emoji tokens as images; null for other content.
     */
    public CharSequence getTextMessageContent() {
        return getContent() instanceof TextMessage ? EmojiManager.parseEmoji(((TextMessage) getContent()).getContent()) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // the two extra values.
        super.writeToParcel(dest, flags);
        dest.writeInt(progress);
        dest.writeInt(evaluated ? 1 : 0);
    }

    /**
     * Lets Android rebuild a UIMessage, not a plain Message, from a Parcel, so the two extra
     * values survive being passed in a Bundle or Intent.
     */
    public static final Parcelable.Creator<UIMessage> CREATOR = new Parcelable.Creator<UIMessage>() {
        @Override
        public UIMessage createFromParcel(Parcel source) {
            return new UIMessage(source);
        }

        @Override
        public UIMessage[] newArray(int size) {
            return new UIMessage[size];
        }
    };
}
