package net.lantetix.phone.modules;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helper for the app's time zone (Taiwan, GMT+8).
 * The static members read the clock and format durations; an instance formats and parses
 * dates with one SimpleDateFormat pattern.
 */
public class DateTimeHelper {
    public static final Locale LOCALE_TAIWAN = Locale.TAIWAN;
    public static final TimeZone TIMEZONE_GMT8 = TimeZone.getTimeZone("GMT+8");

    private final SimpleDateFormat format;

    public DateTimeHelper(String pattern) {
        format = new SimpleDateFormat(pattern, LOCALE_TAIWAN);
        format.setTimeZone(TIMEZONE_GMT8);
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeInMillis() {
        return nowMillis();
    }

    /**
     * A calendar set to now, in GMT+8.
     */
    public static Calendar currentCalendar() {
        Calendar calendar = Calendar.getInstance(TIMEZONE_GMT8, LOCALE_TAIWAN);
        calendar.setTimeInMillis(nowMillis());
        return calendar;
    }

    /**
     * The start (00:00) of today in GMT+8.
     */
    public static long todayMillis() {
        Calendar calendar = currentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     * With zeroPadded the leading field has two digits ("03:25").
     */
    public static String formatDuration(long millis, boolean zeroPadded) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        String lead = zeroPadded ? "%02d" : "%d";
        if (hours > 0) {
            return String.format(Locale.US, lead + ":%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, lead + ":%02d", minutes, seconds);
    }

    /**
     * Formats a countdown in milliseconds as "mm:ss".
     */
    public static String formatClock(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Formats a date in the ROC (Minguo) calendar: the format receives the ROC year, the month
     * and the day of month, in that order.
     */
    public static String formatRocDate(long millis, String format) {
        Calendar calendar = Calendar.getInstance(TIMEZONE_GMT8, LOCALE_TAIWAN);
        calendar.setTimeInMillis(millis);
        return String.format(LOCALE_TAIWAN, format,
                calendar.get(Calendar.YEAR) - 1911,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public synchronized String formatDateTime(long millis) {
        return format.format(new Date(millis));
    }

    public String formatTime(long millis) {
        return formatDateTime(millis);
    }

    public String formatTimestamp(long millis) {
        return formatDateTime(millis);
    }

    /**
     * Parses a date text with this pattern; 0 when the text does not match.
     */
    public synchronized long parseDateTime(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Within the last day the time is shown relative to now ("5 minutes ago"); older or future
     * times are shown with the pattern.
     */
    public String getTimeAgo(long millis) {
        long now = nowMillis();
        if (millis <= now && now - millis < DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return formatDateTime(millis);
    }

    /**
     * Shows only "HH:mm" when the time falls on the day that starts at base, else the pattern.
     */
    public String formatSmart(long base, long millis) {
        if (millis >= base && millis < base + DateUtils.DAY_IN_MILLIS) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", LOCALE_TAIWAN);
            timeFormat.setTimeZone(TIMEZONE_GMT8);
            return timeFormat.format(new Date(millis));
        }
        return formatDateTime(millis);
    }
}
