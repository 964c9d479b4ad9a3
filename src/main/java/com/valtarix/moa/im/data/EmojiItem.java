/*
 * Pairs an emoji token with its drawable resource id; both are fixed at construction.
 */
package com.valtarix.moa.im.data;

/**
 * One emoji: its text token (such as "[微笑]") and the drawable that shows it.
 */
public class EmojiItem {
    private final String text;
    private final int resId;

    public EmojiItem(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
