package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.Span;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;

/**
 * Plan dates and date formats. The plan starts at 00:00 of the reset day (UserPrefs cycle period);
 * a reset day past a month's end means that month's last day.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 86400000L;

    /** A calendar at the given time; 0L means now. */
    public static Calendar fromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        if (millis != 0L) {
            calendar.setTimeInMillis(millis);
        }
        return calendar;
    }

    public static long getTodayStart() {
        return startOfDay(fromMillis(0L)).getTimeInMillis();
    }

    public static long getThirtyDaysAgoMillis() {
        return getTodayStart() - 30 * DAY_MILLIS;
    }

    public static long getPlanDateMillis(Context context) {
        return getPlanDateMillis(context, fromMillis(0L));
    }

    /** 00:00 of the latest reset day that is not after the given day. */
    public static long getPlanDateMillis(Context context, Calendar now) {
        int resetDay = UserPrefs.getCyclePeriod(context);
        Calendar start = resetDayOfMonth(now, resetDay, 0);
        if (start.after(now)) {
            start = resetDayOfMonth(now, resetDay, -1);
        }
        return start.getTimeInMillis();
    }

    /** Whole days from the given day to the next reset. */
    public static int getDaysLeft(Context context, Calendar now) {
        Calendar nextReset = resetDayOfMonth(fromMillis(getPlanDateMillis(context, now)), UserPrefs.getCyclePeriod(context), 1);
        return (int) Math.round((nextReset.getTimeInMillis() - startOfDay(now).getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /** 00:00 of the reset day in the month that lies monthOffset months from the given day's. */
    private static Calendar resetDayOfMonth(Calendar day, int resetDay, int monthOffset) {
        Calendar calendar = startOfDay(day);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(resetDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    private static Calendar startOfDay(Calendar day) {
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String formatField(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /** The per-day key stored in the mj_*DMY columns. */
    public static String formatDmy(long millis) {
        return formatField(millis, new SimpleDateFormat("dd/MM/yyyy"));
    }

    public static String formatDate(long millis) {
        return formatField(millis, new SimpleDateFormat("dd MMM yyyy"));
    }

    /** Day, month (1-12) and year of the given time; 0L means today. */
    public static Span getDateParts(long millis) {
        Calendar calendar = fromMillis(millis);
        return new Span(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }
}
