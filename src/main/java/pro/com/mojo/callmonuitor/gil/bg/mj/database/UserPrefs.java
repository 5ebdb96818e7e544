/*
 * Stores the app's settings and running totals in the private SharedPreferences file "mjProUser"
 * through static getters and setters keyed by fixed strings. Every call goes through
 * getPreferences, which looks the file up again from the given context. Each setter writes one key
 * and commits synchronously, ignoring the boolean result. Getters supply defaults for keys never
 * written, and the reset methods overwrite groups of keys with fixed values.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    /**
     * Reassigned on every getPreferences call, so it only holds the instance fetched most
     * recently, and nothing reads it except as that method's return value.
     */
    private static SharedPreferences mprefs;

    public static void setThresholdDuration(Context context , int thresholdDuration){
        // commit() writes the change to storage before returning, so the value is durable once the
        // setter returns, and its success flag is dropped.
        getPreferences(context).edit().putInt("thresholdDuration", thresholdDuration).commit();
    }

    public static void setDataTransmitTotal(Context context , long dataTransmitTotal){
        getPreferences(context).edit().putLong("dataTransmitTotal", dataTransmitTotal).commit();
    }

    public static void setOneTime(Context context , boolean onetime){
        getPreferences(context).edit().putBoolean("oneTime", onetime).commit();
    }

    public static boolean isOneTime(Context context){
        // Defaults to true, so a fresh install reports the one-time state until false is stored,
        // and resetAll stores true again.
        return getPreferences(context).getBoolean("oneTime", true);
    }

    public static int getCyclePeriod(Context context){
        return getPreferences(context).getInt("cyclePeriod", 30);
    }

    public static void setCyclePeriod(Context context , int period){
        getPreferences(context).edit().putInt("cyclePeriod", period).commit();
    }

    public static void setDataReceiveTotal(Context context , long dataReceiveTotal){
        getPreferences(context).edit().putLong("dataReceiveTotal", dataReceiveTotal).commit();
    }

    public static void setNotifyFg(Context context , boolean notifyFg){
        getPreferences(context).edit().putBoolean("notifyFg", notifyFg).commit();
    }

    public static int getThresholdCalls(Context context){
        // The 500 default applies only while the key is absent, so after resetAll stores 0 this
        // returns 0, not 500. The same holds for thresholdSms (default 100) and thresholdData
        // (default 500).
        return getPreferences(context).getInt("thresholdCalls", 500);
    }

    public static void setThresholdCalls(Context context , int thresholdCalls){
        getPreferences(context).edit().putInt("thresholdCalls", thresholdCalls).commit();
    }

    public static void setDataSyncTime(Context context , long dataSyncTime){
        getPreferences(context).edit().putLong("dataSyncTime", dataSyncTime).commit();
    }

    public static void setSecFg(Context context , boolean secFg){
        getPreferences(context).edit().putBoolean("secFg", secFg).commit();

    }

    public static int getThresholdSms(Context context){
        return getPreferences(context).getInt("thresholdSms", 100);
    }

    public static void setThresholdSms(Context context , int ThresholdSms){
        getPreferences(context).edit().putInt("thresholdSms", ThresholdSms).commit();
    }

    public static void setLatestSyncTime(Context context , long latestSyncTime){
        getPreferences(context).edit().putLong("latestSyncTime", latestSyncTime).commit();
    }

    public static void setDataFlag(Context context , boolean dataFlag){
        getPreferences(context).edit().putBoolean("dataFlag", dataFlag).commit();
    }

    public static int getThresholdData(Context context){
        return getPreferences(context).getInt("thresholdData", 500);
    }

    public static void setThresholdData(Context context , int thresholdData){
        getPreferences(context).edit().putInt("thresholdData", thresholdData).commit();
    }

    public static void setDataMsg(Context context , boolean dataMsg){
        getPreferences(context).edit().putBoolean("dataMsg", dataMsg).commit();
    }

    public static int getCallOutgoingTotalSec(Context context){
        // The seconds and minutes totals are kept under separate keys and set independently, and
        // nothing here keeps them consistent with each other.
        return getPreferences(context).getInt("callOutgoingTotalSec", 0);
    }

    public static void setCallOutgoingTotalSec(Context context , int callTotalSec){
        getPreferences(context).edit().putInt("callOutgoingTotalSec", callTotalSec).commit();
    }

    public static int getCallOutgoingTotalMin(Context context){
        return getPreferences(context).getInt("callOutgoingTotalMin", 0);
    }

    public static void setCallOutgoingTotalMin(Context context , int callTotalMin){
        getPreferences(context).edit().putInt("callOutgoingTotalMin", callTotalMin).commit();
    }

    public static long getDataTransmitTotal(Context context){
        // Stored with putLong and read with getLong. A key's put and get types must match, since
        // SharedPreferences throws ClassCastException when a getter meets a value of another type.
        return getPreferences(context).getLong("dataTransmitTotal", 0);
    }

    public static void setLastSentId(Context context , int id){
        getPreferences(context).edit().putInt("lastSentId", id).commit();
    }

    public static long getDataReceiveTotal(Context context){
        return getPreferences(context).getLong("dataReceiveTotal", 0);
    }

    public static void setCallAdjust(Context context , int callAdjust){
        getPreferences(context).edit().putInt("callAdjust", callAdjust).commit();
    }

    public static long getLatestSyncTime(Context context){
        return getPreferences(context).getLong("latestSyncTime", 0);
    }

    public static void setSmsAdjust(Context context , int smsAdjust){
        getPreferences(context).edit().putInt("smsAdjust", smsAdjust).commit();
    }

    public static int getLastSentId(Context context){
        return getPreferences(context).getInt("lastSentId", 0);
    }

    public static void setDataAdjust(Context context , int dataAdjust){
        getPreferences(context).edit().putInt("dataAdjust", dataAdjust).commit();
    }

    public static boolean isNotifyFg(Context context){
        return getPreferences(context).getBoolean("notifyFg", true);
    }

    public static boolean isSecFg(Context context){
        // Defaults to false for a key that was never written, yet resetAll stores true, so a reset
        // leaves secFg on.
        return getPreferences(context).getBoolean("secFg", false);
    }

    public static boolean isDataFlag(Context context){
        return getPreferences(context).getBoolean("dataFlag", true);
    }

    public static boolean isDataMsg(Context context){
        return getPreferences(context).getBoolean("dataMsg", false);
    }


    //Reset Adjusts
    public static void resetAdjusts(Context context){
        // Zeroes the three adjustment values in three separate commits.
        setCallAdjust(context, 0);
        setSmsAdjust(context, 0);
        setDataAdjust(context, 0);
    }

    //Reset Data Totals
    public static void resetTotals(Context context){
        // Only the data totals are zeroed here, while the call totals in seconds and minutes are
        // reset by resetAll itself.
        setDataReceiveTotal(context, 0);
        setDataTransmitTotal(context, 0);
    }


    //Reset All Data
    public static void resetAll(Context context){
        // Runs 17 separate commits, so an interruption can leave some keys reset and others not.
        // cyclePeriod is set back to its getter default of 30, while notifyFg, dataFlag and
        // dataMsg are not touched and keep their stored values or getter defaults.
        setOneTime(context, true);
        setThresholdDuration(context,0);
        setCyclePeriod(context ,30);
        setThresholdCalls(context ,0);
        setThresholdSms(context ,0);
        setThresholdData(context ,0);
        setCallOutgoingTotalSec(context ,0);
        setCallOutgoingTotalMin(context ,0);
        setDataSyncTime(context ,0);
        setLatestSyncTime(context, 0);
        setSecFg(context,true);
        setLastSentId(context, 0);
        resetAdjusts(context);
        resetTotals(context);
    }


    //Get SharedPreference
    private static SharedPreferences getPreferences(Context context){
        // MODE_PRIVATE limits the file to this app, and the lookup repeats on every call rather
        // than reusing mprefs.
        mprefs = context.getSharedPreferences("mjProUser", Context.MODE_PRIVATE);
        return mprefs;
    }
}
