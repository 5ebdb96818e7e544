package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;

/**
 * Logging, user messages, number and size formatting and the plan arithmetic the screens share.
 */
public class Logger {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A dialog with the message and an OK button that closes it. */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** The number with its spaces removed; null stays null. */
    public static String formatNumber(String number) {
        return number == null ? null : number.replace(" ", "");
    }

    /** Spaces and dashes removed: the form CallOutgoingDatabase stores numbers in. */
    public static String normalizeNumber(String number) {
        String formatted = formatNumber(number);
        return formatted == null ? null : formatted.replace("-", "");
    }

    /** Seconds to minutes, where a started minute counts as a whole one. */
    public static int toMinutes(int seconds) {
        return (seconds + 59) / 60;
    }

    public static String formatDuration(int seconds) {
        return seconds / 60 + " min " + seconds % 60 + " sec";
    }

    /** The contact name stored for the number, or "Unknown" when there is none or it can't be read. */
    public static String getContactName(Context context, String number) {
        String name = "Unknown";
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            logError("getContactName", "" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /** 13 (counted) for a time after the plan start, 25 (excluded) otherwise. */
    public static int getExcludeStatus(Context context, long millis) {
        return DateUtils.getPlanDateMillis(context) < millis ? 13 : 25;
    }

    /** Bytes as a NameValue: name is the number text, value the unit (B, KB, MB or GB). */
    public static NameValue formatBytes(long bytes) {
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        NameValue result = new NameValue();
        result.setName(new DecimalFormat("0.##").format(size));
        result.setValue(SIZE_UNITS[unit]);
        return result;
    }

    /** Megabytes in the same form as {@link #formatBytes(long)}. */
    public static NameValue formatDataSize(double megabytes) {
        return formatBytes(Math.round(megabytes * 1048576));
    }

    /** Bytes to megabytes. */
    public static double convertBytes(long bytes) {
        return bytes / 1048576.0;
    }

    public static String toText(NameValue size) {
        return size.getName() + " " + size.getValue();
    }

    public static int getRemainingCalls(Context context, int used) {
        return Math.max(0, UserPrefs.getThresholdCalls(context) - used);
    }

    public static int getRemainingSms(Context context, int used) {
        return Math.max(0, UserPrefs.getThresholdSms(context) - used);
    }

    /** Remaining megabytes of the data limit. */
    public static double getRemainingData(Context context, double usedMegabytes) {
        return Math.max(0, UserPrefs.getThresholdData(context) - usedMegabytes);
    }

    public static int getCallPercent(Context context, int used) {
        return percent(used, UserPrefs.getThresholdCalls(context));
    }

    public static int getSmsPercent(Context context, int used) {
        return percent(used, UserPrefs.getThresholdSms(context));
    }

    public static int getDataPercent(Context context, int usedMegabytes) {
        return percent(usedMegabytes, UserPrefs.getThresholdData(context));
    }

    /** Share of the limit used, 0 to 100; with a limit of 0 any use is the whole of it. */
    private static int percent(long used, long limit) {
        if (limit <= 0) {
            return used > 0 ? 100 : 0;
        }
        return (int) Math.min(100, used * 100 / limit);
    }

    /** "st", "nd", "rd" or "th" for a day of the month: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st. */
    public static String getOrdinalSuffix(int day) {
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
