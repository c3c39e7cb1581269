package ru.valvonex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates in the server's forms: ISO 8601 times and short "yyyy-MM-dd" dates, in UTC. */
public final class DateUtils {
    private DateUtils() {
    }

    public static String formatIso8601Date(long millis) {
        return format("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(millis));
    }

    /** Null when the text is no ISO 8601 time. */
    public static Date parseIso8601Date(String text) {
        return parse("yyyy-MM-dd'T'HH:mm:ssXXX", text);
    }

    /** Null when the text is no "yyyy-MM-dd" date. */
    public static Date parseShortIviDate(String text) {
        return parse("yyyy-MM-dd", text);
    }

    /** Milliseconds of the date, or -1 for none. */
    public static long getTimestamp(Date date) {
        return date == null ? -1 : date.getTime();
    }

    /** Whether the delay has passed since the start, both in milliseconds. */
    public static boolean isDelayExpired(long start, long delay) {
        return System.currentTimeMillis() - start >= delay;
    }

    /** The date as logcat's -t option takes it, in local time, e.g. "03-14 15:09:26.535". */
    public static String formatLogcatDate(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    /** The client's local time as the server takes it, e.g. "2024-03-14 15:09:26". */
    public static String formatClientDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** The id of the device's time zone, e.g. "Europe/Moscow". */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    private static SimpleDateFormat format(String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parse(String pattern, String text) {
        try {
            return text == null ? null : format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
