/*
 * Checks the date, unit and limit rules that the screens rely on, by calling DateUtils and Logger
 * directly with fixed calendars and values. planStart stores a reset day through UserPrefs and
 * then asks DateUtils for the plan start at a given moment, so every date case is worked out from
 * a fixed day rather than from the clock. The cases cover a reset day past the end of the month, a
 * plan start in the previous year, started-minute rounding, byte-unit formatting, ordinal suffixes
 * and usage against a limit of zero.
 */
package pro.com.mojo.callmonuitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

import static org.junit.Assert.assertEquals;
import static pro.com.mojo.callmonuitor.Device.app;

/** The plan and formatting rules the screens rest on (DateUtils and Logger). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * DateUtils reads the reset day from the preferences, so it has to be stored before the query.
     */
    private static long planStart(int resetDay, Calendar now) {
        UserPrefs.setCyclePeriod(app(), resetDay);
        return DateUtils.getPlanDateMillis(app(), now);
    }

    private static long midnight(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }

    @Test
    public void planStartsOnTheLatestResetDayNotAfterToday() {
        Calendar now = new GregorianCalendar(2026, Calendar.FEBRUARY, 15, 10, 30);
        // On 15 February a reset day of 31 has not come round yet this month, so the plan began on
        // 31 January.
        assertEquals(midnight(2026, Calendar.JANUARY, 31), planStart(31, now));
        assertEquals(midnight(2026, Calendar.FEBRUARY, 15), planStart(15, now));
        // A reset day of 16 is still tomorrow, so the plan began a month earlier, on 16 January.
        assertEquals(midnight(2026, Calendar.JANUARY, 16), planStart(16, now));
        // A reset day past the month's end means its last day.
        assertEquals(midnight(2026, Calendar.FEBRUARY, 28), planStart(31, new GregorianCalendar(2026, Calendar.FEBRUARY, 28, 9, 0)));
        // On 3 January a reset day of 5 reaches back across the year to 5 December.
        assertEquals(midnight(2025, Calendar.DECEMBER, 5), planStart(5, new GregorianCalendar(2026, Calendar.JANUARY, 3)));
    }

    @Test
    public void daysLeftCountToTheNextReset() {
        UserPrefs.setCyclePeriod(app(), 31);
        // With a reset day of 31, the next reset after 28 February (the month's last day) is 31
        // March, 31 days later.
        assertEquals(31, DateUtils.getDaysLeft(app(), new GregorianCalendar(2026, Calendar.FEBRUARY, 28, 18, 0)));
        // April has 30 days, so a reset day of 31 falls on the 30th, one day after the 29th.
        assertEquals(1, DateUtils.getDaysLeft(app(), new GregorianCalendar(2026, Calendar.APRIL, 29, 8, 0)));
        UserPrefs.setCyclePeriod(app(), 5);
        // From 3 January the next reset on the 5th is 2 days away.
        assertEquals(2, DateUtils.getDaysLeft(app(), new GregorianCalendar(2026, Calendar.JANUARY, 3)));
    }

    @Test
    public void exclusionStartsAfterThePlanDate() {
        UserPrefs.setCyclePeriod(app(), 1);
        long start = DateUtils.getPlanDateMillis(app());
        // A record dated exactly at the plan start gets 25, and one 1 ms later gets 13.
        assertEquals(25, Logger.getExcludeStatus(app(), start));
        assertEquals(13, Logger.getExcludeStatus(app(), start + 1));
    }

    @Test
    public void startedMinutesCount() {
        // Minutes are counted as started: 60 s is 1, 61 s is 2, and zero stays 0.
        assertEquals(0, Logger.toMinutes(0));
        assertEquals(1, Logger.toMinutes(60));
        assertEquals(2, Logger.toMinutes(61));
        // Spaces and dashes are stripped, so numbers typed in different formats compare equal.
        assertEquals("5550100", Logger.normalizeNumber("555 01-00"));
    }

    private static String size(NameValue size) {
        return size.getName() + size.getValue();
    }

    @Test
    public void sizesTakeTheLargestFittingUnit() {
        // Each size is divided by 1024 until it fits the unit: 1536 / 1024 = 1.5KB, and 3.5e9 /
        // 1024^3 = 3.26GB.
        assertEquals("512B", size(Logger.formatBytes(512)));
        assertEquals("1.5KB", size(Logger.formatBytes(1536)));
        assertEquals("3.26GB", size(Logger.formatBytes(3500000000L)));
        assertEquals("500MB", size(Logger.formatDataSize(500)));
        // 2097152 / 1024^2 gives 2.0 megabytes.
        assertEquals(2.0, Logger.convertBytes(2097152), 0);
    }

    @Test
    public void ordinalSuffixes() {
        String days = "";
        // 11, 12 and 13 take "th", while 21, 22, 23 and 31 take st, nd and rd.
        for (int day : new int[]{1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31}) {
            days += day + Logger.getOrdinalSuffix(day) + " ";
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 31st ", days);
    }

    @Test
    public void usageAgainstTheLimits() {
        UserPrefs.setThresholdCalls(app(), 200);
        // 50 of 200 is 25%; 300 is capped at 100%, and the remaining count stops at 0 instead of
        // going negative.
        assertEquals(25, Logger.getCallPercent(app(), 50));
        assertEquals(100, Logger.getCallPercent(app(), 300));
        assertEquals(0, Logger.getRemainingCalls(app(), 300));
        UserPrefs.setThresholdSms(app(), 0);
        // With a limit of 0, no usage is 0% and any usage is 100%.
        assertEquals(0, Logger.getSmsPercent(app(), 0));
        assertEquals(100, Logger.getSmsPercent(app(), 5));
        UserPrefs.setThresholdData(app(), 1000);
        assertEquals(750.0, Logger.getRemainingData(app(), 250.0), 0);
    }
}
