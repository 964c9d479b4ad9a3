/*
 * Turns bracketed emoji tokens in chat text into inline images. init reads two parallel resource
 * arrays, token strings and drawable ids, into a lookup map and an ordered list, and records
 * screen density. It must run before the other methods, which read those static fields.
 * parseEmoji, addEmojiSpans and containsEmoji share one scan for a '[' closed by ']' at most four
 * characters later, checking each token against the map. Matched ranges get an EmojiSpan, which
 * loads the drawable through ImManager's resources, shrinks it by 4dp and draws it near the bottom
 * of the line.
 */
package com.valtarix.moa.im.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.EmojiItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {
    /**
     * Display density from init. EmojiSpan uses it to trim 4dp from each icon and to lift the icon
     * 1dp.
     */
    private static float density;
    /**
     * Token text to item, for lookups while scanning. emojiList keeps the resource order for
     * getEmojis.
     */
    private static Map<String, EmojiItem> emojiMap;
    private static List<EmojiItem> emojiList;

    public static void init(Context context) {
        emojiMap = new HashMap<>();
        emojiList = new ArrayList<>();

        String emojiStrings[] = context.getResources().getStringArray(R.array.rc_emoji_string);
        TypedArray emojiResources = context.getResources().obtainTypedArray(R.array.rc_emoji_res);

        // The two arrays are paired by index, so a length mismatch would misassign drawables; init
        // throws instead.
        if (emojiStrings.length != emojiResources.length()) {
            throw new RuntimeException("Emoji resource init fail.");
        }

        // Starting at -1 with a pre-increment visits indexes 0 through length-1. A duplicated
        // token string replaces the earlier map entry, but both items stay in the list.
        for (int i = -1; ++i < emojiStrings.length; ) {
            EmojiItem emojiItem = new EmojiItem(emojiStrings[i], emojiResources.getResourceId(i, -1));
            emojiMap.put(emojiStrings[i], emojiItem);
            emojiList.add(emojiItem);
        }

        density = context.getResources().getDisplayMetrics().density;
        QLog.d("SystemUtils", "density:" + density);
    }

    public static List<EmojiItem> getEmojis() {
        return emojiList;
    }

    /**
     * Returns a new SpannableStringBuilder copy of the text with spans attached, leaving the input
     * string untouched; null is returned as is.
     */
    public static CharSequence parseEmoji(String message) {

        if (message == null) {
            return message;
        }

        char[] chars = message.toCharArray();
        String emoji = "";
        SpannableStringBuilder value = new SpannableStringBuilder(message);

        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '[') {
                // With j from 1 to 4, a token is 2 to 5 characters long, from "[]" to something
                // like "[abc]". If the first ']' found does not form a known token, larger j are
                // still tried, so "[a]b]" checks "[a]" and then "[a]b]".
                for (int j = 1; j < 5; j++) {
                    if ((i + j < message.length()) && (message.charAt(i + j) == ']')) {
                        emoji = message.substring(i, i + j + 1);
                        if (emojiMap.containsKey(emoji)) {
                            EmojiSpan emojiSpan = new EmojiSpan(emoji);
                            value.setSpan(emojiSpan, i, i + emoji.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            // Skips i to the closing bracket; the outer loop's i++ then resumes
                            // after the token, so tokens never overlap.
                            i += j;
                            break;
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Uses the same scan as parseEmoji, but returns true at the first token found in the map
     * without creating any spans.
     */
    public static boolean containsEmoji(String message) {

        if (message == null) {
            return false;
        }

        String str = "";

        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '[') {
                for (int j = 1; j < 5; j++) {
                    if ((i + j < message.length()) && (message.charAt(i + j) == ']')) {
                        str = message.substring(i, i + j + 1);
                        if (emojiMap.containsKey(str)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same scan as parseEmoji, but adds the spans to the caller's Spannable in place.
     */
    public static void addEmojiSpans(Spannable value) {
        String message = value.toString();
        if (message == null) {
            return;
        }

        String emoji = "";

        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '[') {
                for (int j = 1; j < 5; j++) {
                    if ((i + j < message.length()) && (message.charAt(i + j) == ']')) {
                        emoji = message.substring(i, i + j + 1);
                        if (emojiMap.containsKey(emoji)) {
                            EmojiSpan emojiSpan = new EmojiSpan(emoji);
                            value.setSpan(emojiSpan, i, i + emoji.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            i += j;
                            break;
                        }
                    }
                }
            }
        }

        return;
    }


    /**
     * Replaces the token's characters with its drawable when the text is laid out. The private
     * constructor means only the scan methods above create spans, and each one does so only after
     * containsKey succeeds.
     */
    public static class EmojiSpan extends ReplacementSpan {

        Drawable drawable;
        /**
         * Weak cache used by loadDrawable. The drawable field keeps a strong reference, so a
         * cleared reference is refilled with that same object.
         */
        private WeakReference<Drawable> cachedDrawable;

        private EmojiSpan(String emoji) {

            if (emojiMap.containsKey(emoji)) {
                int resId = emojiMap.get(emoji).getResId();
                drawable = ImManager.getInstance().getResources().getDrawable(resId);
                // The icon is shrunk from its intrinsic size by 4dp and clamped at zero. Example:
                // 72px intrinsic at density 3 gives 72-12=60px each side.
                int width = drawable.getIntrinsicWidth() - (int) (4 * density);
                int height = drawable.getIntrinsicHeight() - (int) (4 * density);
                if (width <= 0) width = 0;
                if (height <= 0) height = 0;
                drawable.setBounds(0, 0, width, height);
            }
        }

        public Drawable getDrawable2() {
            return drawable;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect rect = loadDrawable().getBounds();
            if (fm != null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = loadDrawable();
            canvas.save();

            // Places the icon bottom one dp above the line bottom. Example: bottom=100, icon
            // height 60 and density 3 give a translation of 100-60-3=37.
            int transY = (int) (bottom - b.getBounds().bottom - density);

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        private Drawable loadDrawable() {
            WeakReference<Drawable> wr = cachedDrawable;
            Drawable d = null;
            if (wr != null)
                d = wr.get();
            if (d == null) {
                d = getDrawable2();
                cachedDrawable = new WeakReference<>(d);
            }
            return d;
        }
    }
}
