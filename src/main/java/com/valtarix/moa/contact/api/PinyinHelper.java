/*
 * Turns one Chinese character into pinyin through pinyin4j, in one of two lower-case output
 * formats that share a single lazy set-up. init builds both formats once and is called on every
 * getPinyin, so callers need not set anything up first. getPinyin picks the format, takes the
 * first reading and falls back to the input text.
 */
package com.valtarix.moa.contact.api;

import android.content.Context;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Hanyu pinyin of single characters, through pinyin4j. A polyphone gives its first reading, and a
 * character that is not Chinese comes back unchanged.
 */
class PinyinHelper {

    /**
     * Lower case, without tone, ü written as v: "绿" gives "lv".
     */
    static final int FORMAT_PLAIN = 1;

    /**
     * Also serves as the set-up flag: init returns early once this is non-null.
     */
    private static HanyuPinyinOutputFormat plainFormat;
    private static HanyuPinyinOutputFormat toneFormat;

    /**
     * Builds the output formats and loads pinyin4j's table once; later calls do nothing.
     */
    static synchronized void init(Context context) {
        // plainFormat is assigned last, so a non-null value means toneFormat is already built too.
        if (plainFormat != null) {
            return;
        }
        toneFormat = new HanyuPinyinOutputFormat();
        toneFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        toneFormat.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        toneFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // The reading is thrown away; the call is made so the table loads inside init.
        net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray('中');
        // Set only after every other step, so a failure above leaves init to run again on the next
        // call.
        plainFormat = format;
    }

    /**
     * format FORMAT_PLAIN gives pinyin without tone; any other value adds the tone number ("zhong1").
     */
    static String getPinyin(String oneChar, int format) {
        if (oneChar == null || oneChar.length() == 0) {
            return "";
        }
        // The body of init never reads its context, so null is accepted here.
        init(null);
        try {
            // Only the first character is looked up, so "中国" gives "zhong".
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(oneChar.charAt(0),
                    format == FORMAT_PLAIN ? plainFormat : toneFormat);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (Exception e) {
            // A bad format combination cannot happen with the formats above; fall through.
        }
        // The whole input comes back, not just its first character: "ab" gives "ab".
        return oneChar;
    }
}
