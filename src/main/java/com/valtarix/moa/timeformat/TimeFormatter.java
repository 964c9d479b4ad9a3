/*
 * Turns millisecond timestamps into short chat-style labels and compact timestamp strings.
 * dayBucket sorts a moment into today, yesterday, the day before yesterday, or earlier by
 * comparing it with local midnights. formatRelativeTime picks the label form from that bucket: the
 * clock time for the last three days, and otherwise a weekday name, month/day or full date
 * depending on week and year. needsTimeSeparator reuses the same buckets to decide whether two
 * times should be split apart. Calendar and SimpleDateFormat run in the device's default time zone
 * and locale.
 */
package com.valtarix.moa.timeformat;

import android.content.Context;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.ImManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * These values serve only as distinct bucket labels. They are compared for equality, never
     * used in arithmetic.
     */
    private static final int TIME_TODAY = 6;
    private static final int TIME_YESTERDAY = 15;
    private static final int TIME_DAY_BEFORE_YESTERDAY = 24;
    private static final int TIME_LONG_BEFORE = 2014;

    /**
     * Uses the application context from AppConfig and omits the clock time for older dates.
     */
    public static String formatTime(long time) {
        return formatRelativeTime(time, false, AppConfig.appContext);
    }

    /**
     * Returns the bucket for a moment by testing it against four local midnights, from the oldest
     * to tomorrow's. The boundaries are recomputed from the current time on every call.
     */
    private static int dayBucket(Date target) {

        // start2 is today's midnight, so the range [start2, end) is today.
        Calendar start2 = Calendar.getInstance();
        start2.set(Calendar.HOUR_OF_DAY, 0);
        start2.set(Calendar.MINUTE, 0);
        start2.set(Calendar.SECOND, 0);
        start2.set(Calendar.MILLISECOND, 0);

        // start is [yesterday, today)
        Calendar start1 = Calendar.getInstance();
        start1.add(Calendar.DATE, -1);
        start1.set(Calendar.HOUR_OF_DAY, 0);
        start1.set(Calendar.MINUTE, 0);
        start1.set(Calendar.SECOND, 0);
        start1.set(Calendar.MILLISECOND, 0);

        // start is [beforeYesterday, yesterday)
        Calendar start0 = Calendar.getInstance();
        start0.add(Calendar.DATE, -2);
        start0.set(Calendar.HOUR_OF_DAY, 0);
        start0.set(Calendar.MINUTE, 0);
        start0.set(Calendar.SECOND, 0);
        start0.set(Calendar.MILLISECOND, 0);

        // end is tomorrow's midnight, the upper bound of today.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 1);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        // Any moment at or after tomorrow's midnight passes none of the checks below and keeps
        // this value.
        int rs = TIME_LONG_BEFORE;
        Calendar temp = Calendar.getInstance();
        temp.setTime(target);

        // The first boundary the moment falls before decides the bucket. Example: yesterday at
        // 23:00 is not before start0 or start1 but is before start2, so it gets TIME_YESTERDAY.
        if (temp.before(start0)) {
            rs = TIME_LONG_BEFORE;
        } else if (temp.before(start1)) {
            rs = TIME_DAY_BEFORE_YESTERDAY;
        } else if (temp.before(start2)) {
            rs = TIME_YESTERDAY;
        } else if (temp.before(end)) {
            rs = TIME_TODAY;
        }

        return rs;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a localized name read
     * through ImManager's resources. Any other value yields an empty string.
     */
    private static String weekdayName(int dayOfWeek) {
        String week = "";

        switch (dayOfWeek) {
            case 1:
                week = ImManager.getInstance().getResources().getString(R.string.rc_sunsay_format);
                break;
            case 2:
                week = ImManager.getInstance().getResources().getString(R.string.rc_monday_format);
                break;
            case 3:
                week = ImManager.getInstance().getResources().getString(R.string.rc_tuesday_format);
                break;
            case 4:
                week = ImManager.getInstance().getResources().getString(R.string.rc_wednesday_format);
                break;
            case 5:
                week = ImManager.getInstance().getResources().getString(R.string.rc_thuresday_format);
                break;
            case 6:
                week = ImManager.getInstance().getResources().getString(R.string.rc_friday_format);
                break;
            case 7:
                week = ImManager.getInstance().getResources().getString(R.string.rc_saturday_format);
                break;
        }

        return week;
    }

    /**
     * Formats the time as a zero-padded 24-hour HH:mm. A non-positive time gives an empty string.
     */
    private static String formatHourMinute(long time, Context context) {
        if (time <= 0) {
            return "";
        }

        return format2(new Date(time), "HH:mm");
    }

    /**
     * Builds the relative label. A non-positive time gives an empty string, and a bucket that
     * matches no case leaves the result null.
     */
    private static String formatRelativeTime(long time, boolean fullTime, Context context) {
        if (time <= 0) {
            return "";
        }

        String rs = null;
        Date date = new Date(time);

        // The bucket is based on local midnights, not 24-hour spans, so a time shortly before
        // midnight counts as yesterday a few minutes later.
        int bucket = dayBucket(date);

        long currentTimeMillis = System.currentTimeMillis();
        Calendar current = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(time);

        current.setTimeInMillis(currentTimeMillis);

        // The years of the target and of now decide between the short and the full date form
        // below.
        int thenYear = calDate.get(Calendar.YEAR);
        int nowYear = current.get(Calendar.YEAR);

        switch (bucket) {
            case TIME_TODAY:
                rs = formatHourMinute(time, context);
                break;
            case TIME_YESTERDAY:
                // The yesterday label is joined directly to the HH:mm clock time, with no
                // separator added in code.
                rs = AppConfig.appContext.getResources().getString(R.string.rc_yesterday_format) + formatHourMinute(time, context);
                break;
            case TIME_DAY_BEFORE_YESTERDAY:
                rs = AppConfig.appContext.getResources().getString(R.string.rc_daybeforeyesterday_format) + formatHourMinute(time, context);
                break;
            // For older moments, the same year and the same Monday-to-Sunday week give a weekday
            // name. The same year outside that week gives an unpadded month/day, and a different
            // year adds the four-digit year.
            case TIME_LONG_BEFORE:
                if (thenYear == nowYear) { // the same year
                    if (isSameWeek(current, calDate)) { // the same week
                        rs = weekdayName(calDate.get(Calendar.DAY_OF_WEEK));
                    } else { // not the same week
                        rs = format2(date, "M/d");
                    }
                } else { // not the same year
                    rs = format2(date, "yyyy/M/d");
                }

                // The clock time is appended only in this bucket, because the other buckets
                // already include it.
                if (fullTime) {
                    rs += " " + formatHourMinute(time, context);
                }
                break;
        }

        return rs;
    }

    public static String formatTime(long time, Context context) {
        return formatRelativeTime(time, false, context);
    }

    public static String formatTimeWithClock(long time, Context context) {
        return formatRelativeTime(time, true, context);
    }

    /**
     * Returns true when the two times fall in different day buckets or lie more than timeDiff
     * seconds apart. Two times both older than the day before yesterday share a bucket, so only
     * their gap decides.
     */
    public static boolean needsTimeSeparator(long largerTime, long smallerTime, int timeDiff) {
        Date largerTimeBucket = new Date(largerTime);
        Date smallerTimeBucket = new Date(smallerTime);

        if (TimeFormatter.dayBucket(largerTimeBucket) != TimeFormatter.dayBucket(smallerTimeBucket)) {
            return true;
        }

        // Converts seconds to milliseconds. Example: a timeDiff of 300 gives 300000, so two
        // messages 6 minutes (360000 ms) apart return true.
        int diff = timeDiff * 1000;
        if (largerTime - smallerTime > diff) {
            return true;
        }

        return false;
    }

    /**
     * Creates a new formatter on each call, so no SimpleDateFormat instance is shared between
     * threads. It uses the default locale and time zone.
     */
    private static String format2(Date date, String fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(date);
    }

    /**
     * A local timestamp to the minute, with the date and time joined by an underscore.
     */
    public static String currentTimeStamp() {
        Date date = new Date(System.currentTimeMillis());
        return format2(date, "yyyyMMdd_HH:mm");
    }

    /**
     * Like currentTimeStamp, but to the second and with a hyphen between the date and the time.
     */
    public static String currentTimeStampSeconds() {
        Date date = new Date(System.currentTimeMillis());
        return format2(date, "yyyyMMdd-HH:mm:ss");
    }

    /**
     * Returns true when target lies in the Monday-to-Sunday week that contains current, boundaries
     * included. Because the week starts on Monday, a Sunday counts with the six days before it.
     */
    public static boolean isSameWeek(Calendar current, Calendar target) {
        // Calendar.DAY_OF_WEEK
        // 1 2 3 4 5 6 7
        // Sun Mon Tue Wed Thu Fri Sat

        // current week monday begin time
        Calendar weekBeginTime = Calendar.getInstance();
        // Starts from a copy of current's instant, so the caller's Calendar is left unchanged.
        weekBeginTime.setTimeInMillis(current.getTimeInMillis());

        // make sunday become the seventh day, let monday become the first day
        weekBeginTime.setFirstDayOfWeek(Calendar.MONDAY);

        // monday
        weekBeginTime.set(Calendar.DAY_OF_WEEK, 2);

        // set time to 00:00:00
        weekBeginTime.set(Calendar.HOUR_OF_DAY, 0);
        // Only the hour, minute and second are cleared here. The millisecond field keeps whatever
        // value current had.
        weekBeginTime.set(Calendar.MINUTE, 0);
        weekBeginTime.set(Calendar.SECOND, 0);

        // current week sunday end time
        Calendar weekEndTime = Calendar.getInstance();
        // Starts from the computed Monday, and adding six days reaches Sunday. The add call also
        // rolls correctly across month and year boundaries.
        weekEndTime.setTime(weekBeginTime.getTime());
        // sunday
        weekEndTime.add(Calendar.DAY_OF_YEAR, (7 - 1));
        // set time to 23:59:59
        weekEndTime.set(Calendar.HOUR_OF_DAY, 23);
        weekEndTime.set(Calendar.MINUTE, 59);
        weekEndTime.set(Calendar.SECOND, 59);

        // Both ends are inclusive, so a target exactly at Monday 00:00:00 or Sunday 23:59:59
        // counts as the same week.
        if (target.getTimeInMillis() < weekBeginTime.getTimeInMillis() || target.getTimeInMillis() > weekEndTime.getTimeInMillis()) {
            return false;
        } else {
            return true;
        }
    }
}
