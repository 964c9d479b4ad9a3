/*
 * A date-time whose timeflag bit mask says which of year, month, day, hour, minute and second hold
 * meaning. stringToDate reads two-digit fields (four for a four-digit year) in year, month, day,
 * hour, minute, second order, skipping one optional separator after each. toString prints only the
 * flagged fields, and equals compares the flags first and then only the flagged fields. All fields
 * are public, so callers may set them directly, but the mask must match what they set.
 */
package com.valtarix.android.foundation.utility;

import java.io.Serializable;
import java.util.Locale;

public class OBTime implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds a four- or two-digit year depending on whether eFlagYear4 or eFlagYear2 is set;
     * nothing here converts between them.
     */
    public short year = 0;
    public byte month = 0;
    public byte day = 0;
    public byte hour = 0;
    public byte minute = 0;
    public byte second = 0;
    public int timeflag = 0;        //数据的有效位，取值见TTimeFlag

    /**
     * Single bits 0x01 to 0x40 combine by OR: eFlagAllDateF1 is 0x07|0x38 = 0x3F and
     * eFlagAllDateF2 is 0x46|0x38 = 0x7E. eFlagTime2 has the same value as eFlagTimeShort.
     */
    public static class TTimeFlag {
        public static final int eFlagNone = 0x00;                    //无效
        public static final int eFlagYear2 = 0x01;                //YY
        public static final int eFlagMonth = 0x02;                //MM
        public static final int eFlagDay = 0x04;                    //DD
        public static final int eFlagHour = 0x08;                    //HH
        public static final int eFlagMinute = 0x10;                //mm
        public static final int eFlagSecond = 0x20;                //ss
        public static final int eFlagYear4 = 0x40;                    //YYYY
        public static final int eFlagDateShort = (eFlagMonth | eFlagDay);            /* MMDD */
        public static final int eFlagDateF1 = (eFlagYear2 | eFlagMonth | eFlagDay);                /* YYMMDD */
        public static final int eFlagTime = (eFlagHour | eFlagMinute | eFlagSecond);    /*HHmmss   */
        public static final int eFlagAllDateF1 = (eFlagDateF1 | eFlagTime);                            /* YYMMDDHHmmss */
        public static final int eFlagDateF2 = (eFlagDateShort | eFlagYear4);            /* YYYYMMDD */
        public static final int eFlagAllDateF2 = (eFlagDateF2 | eFlagTime);
        public static final int eFlagTimeShort = (eFlagHour | eFlagMinute);            /* HHmm  */
        public static final int eFlagTime2 = eFlagTimeShort;
    }

    /**
     * Builds a new object field by field instead of calling super.clone, so the class works
     * without implementing Cloneable.
     */
    @Override
    public OBTime clone() {

        OBTime time = new OBTime();
        time.year = year;
        time.month = month;
        time.day = day;
        time.minute = minute;
        time.hour = hour;
        time.second = second;
        time.timeflag = timeflag;
        return time;
    }

    /**
     * Clears timeflag as well, so the value reads as eFlagNone and toString returns "".
     */
    void zero() {
        year = 0;
        month = 0;
        day = 0;
        hour = 0;
        minute = 0;
        second = 0;
        timeflag = 0;
    }

    /**
     * A null argument leaves this object unchanged.
     */
    public void copy(OBTime data) {
        if (data != null) {
            year = data.year;
            month = data.month;
            day = data.day;
            minute = data.minute;
            hour = data.hour;
            second = data.second;
            timeflag = data.timeflag;
        }
    }

    /**
     * This overloads rather than overrides equals(Object), so calls typed as Object or made by
     * collections do not reach it. It returns false for null or for differing masks. Fields
     * outside the mask are ignored, so two eFlagDateShort times with different hours are equal.
     */
    public boolean equals(OBTime data) {

        boolean ret = false;
        if (data != null) {

            ret = timeflag == data.timeflag ? true : false;

            if (ret) {

                // Either year flag enables the year comparison; the value is compared as stored,
                // whatever its width.
                if ((timeflag & TTimeFlag.eFlagYear4) == TTimeFlag.eFlagYear4
                        || (timeflag & TTimeFlag.eFlagYear2) == TTimeFlag.eFlagYear2) {
                    ret = year == data.year ? true : false;
                }

                if (ret && (timeflag & TTimeFlag.eFlagMonth) == TTimeFlag.eFlagMonth) {

                    ret = month == data.month ? true : false;
                }

                if (ret && (timeflag & TTimeFlag.eFlagDay) == TTimeFlag.eFlagDay) {

                    ret = day == data.day ? true : false;
                }

                if (ret && (timeflag & TTimeFlag.eFlagHour) == TTimeFlag.eFlagHour) {

                    ret = hour == data.hour ? true : false;
                }

                if (ret && (timeflag & TTimeFlag.eFlagMinute) == TTimeFlag.eFlagMinute) {

                    ret = minute == data.minute ? true : false;
                }

                if (ret && (timeflag & TTimeFlag.eFlagSecond) == TTimeFlag.eFlagSecond) {

                    ret = second == data.second ? true : false;
                }
            }
        }

        return ret;
    }

    /**
     * Emits year "-", month "-", day " ", hour ":", minute ":" and second ":" for each flagged
     * field, then trims the trailing separator. With eFlagTime and 9, 5, 0 this gives "09:05:00:",
     * then "09:05:00".
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        if ((timeflag & TTimeFlag.eFlagYear4) == TTimeFlag.eFlagYear4) {
            sb.append(String.format(Locale.US, "%04d-", year));
        } else if ((timeflag & TTimeFlag.eFlagYear2) == TTimeFlag.eFlagYear2) {
            sb.append(String.format(Locale.US, "%02d-", year));
        }

        if ((timeflag & TTimeFlag.eFlagMonth) == TTimeFlag.eFlagMonth) {
            sb.append(String.format(Locale.US, "%02d-", month));
        }

        if ((timeflag & TTimeFlag.eFlagDay) == TTimeFlag.eFlagDay) {
            sb.append(String.format(Locale.US, "%02d ", day));
        }

        if ((timeflag & TTimeFlag.eFlagHour) == TTimeFlag.eFlagHour) {
            sb.append(String.format(Locale.US, "%02d:", hour));
        }

        if ((timeflag & TTimeFlag.eFlagMinute) == TTimeFlag.eFlagMinute) {
            sb.append(String.format(Locale.US, "%02d:", minute));
        }

        if ((timeflag & TTimeFlag.eFlagSecond) == TTimeFlag.eFlagSecond) {
            sb.append(String.format(Locale.US, "%02d:", second));
        }

        // Only one trailing character is removed, which is enough because each field adds a single
        // separator.
        int len = sb.length();
        if (len > 0) {

            char ch = sb.charAt(len - 1);
            if (ch == ':' || ch == ' ' || ch == '-') {

                sb.deleteCharAt(len - 1);
            }
        }

        return sb.toString();
    }

    /**
     * A null str gives an all-zero object with timeflag 0. Otherwise the mask is stored before
     * parsing, so a string that runs short keeps the fields read so far and leaves the rest at
     * zero. Non-digit text makes parseInt or parseByte throw NumberFormatException to the caller.
     * With eFlagTime, "12:34:56" reads hour at index 0, skips ':' to 3, reads minute, skips to 6
     * and reads second.
     */
    public static OBTime stringToDate(String str, int timeFlag) {
        OBTime timeRet = new OBTime();
        if (str != null) {

            timeRet.timeflag = timeFlag;
            boolean bRet = true;
            int index = 0;

            // 先转换year
            if ((timeFlag & TTimeFlag.eFlagYear4) == TTimeFlag.eFlagYear4) {
                if (str.length() >= 4) {
                    // The year is always read from index 0, so it must lead the string; eFlagYear4
                    // wins when both year bits are set.
                    timeRet.year = (short) Integer.parseInt(str.substring(0, 4));
                    index += 4;
                    if (checkTimeSpliteSign(str, index))
                        index += 1;
                } else {
                    QLog.d("解析year4出错");
                    bRet = false;
                }
            } else if ((timeFlag & TTimeFlag.eFlagYear2) == TTimeFlag.eFlagYear2) {
                if (str.length() >= 2) {
                    timeRet.year = Short.parseShort(str.substring(0, 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index))
                        index += 1;
                } else {
                    QLog.d("解析year2出错");
                    bRet = false;
                }
            }
            if (bRet && (timeFlag & TTimeFlag.eFlagMonth) == TTimeFlag.eFlagMonth) {
                // Each field needs two characters from the current index; a shorter string logs
                // and sets bRet false, which skips every later field.
                if (str.length() >= index + 2) {
                    timeRet.month = (byte) Byte.parseByte(str.substring(index, index + 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index)) index += 1;
                } else {
                    QLog.d("解析month出错");
                    bRet = false;
                }
            }
            if (bRet && (timeFlag & TTimeFlag.eFlagDay) == TTimeFlag.eFlagDay) {
                if (str.length() >= index + 2) {
                    timeRet.day = (byte) Byte.parseByte(str.substring(index, index + 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index)) index += 1;
                } else {
                    QLog.d("解析day出错");
                    bRet = false;
                }
            }
            if (bRet && (timeFlag & TTimeFlag.eFlagHour) == TTimeFlag.eFlagHour) {
                if (str.length() >= index + 2) {
                    timeRet.hour = (byte) Byte.parseByte(str.substring(index, index + 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index)) index += 1;
                } else {
                    QLog.d("解析hour出错");
                    bRet = false;
                }
            }
            if (bRet && (timeFlag & TTimeFlag.eFlagMinute) == TTimeFlag.eFlagMinute) {
                if (str.length() >= index + 2) {
                    timeRet.minute = (byte) Byte.parseByte(str.substring(index, index + 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index)) index += 1;
                } else {
                    QLog.d("解析minute出错");
                    bRet = false;
                }
            }
            if (bRet && (timeFlag & TTimeFlag.eFlagSecond) == TTimeFlag.eFlagSecond) {
                if (str.length() >= index + 2) {
                    timeRet.second = (byte) Byte.parseByte(str.substring(index, index + 2));
                    index += 2;
                    if (checkTimeSpliteSign(str, index)) index += 1;
                } else {
                    QLog.d("解析second出错");
                    bRet = false;
                }
            }
        }
        return timeRet;
    }

    /**
     * Returns true only for a space, '-', '/' or ':' at index. An index at or past the end returns
     * false, so a string that ends right after a field parses without error.
     */
    static boolean checkTimeSpliteSign(String str, int index) {
        boolean bRet = false;
        if (str != null && str.length() > index) {
            char ch = str.charAt(index);
            if (ch == ' '
                    || ch == '-'
                    || ch == '/'
                    || ch == ':') {
                bRet = true;
            }
        }
        return bRet;
    }
}
