/*
 * Copies outgoing calls with a nonzero duration from the Android call log into the local SQLite
 * table callOutgoingMojo, and answers duration and contact queries over that table. open() must
 * run before any method that uses the database handle, and close() releases it. The sync and
 * import methods tag each row with a number status, taken from an exclusion map, and a call
 * status, from its date against the plan start date. They add the durations of rows where both
 * statuses are 13 to running totals kept in UserPrefs. The sum queries count only those rows,
 * reading seconds or minutes by a preference flag, while the mark and restore methods flip the two
 * status columns.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.ContactInfo;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.ItemGroup;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.Span;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * Keeps one open helper for the object's lifetime and one writable handle that exists only between
 * open() and close().
 */
public class CallOutgoingDatabase {

    private static final String TAG = CallOutgoingDatabase.class.getName();
    /**
     * Null until open() and set back to null by close(); every method that queries, inserts,
     * updates or deletes dereferences it without a check.
     */
    private SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Used only by syncLatestCallOut to raise the calls reload flag.
     */
    private MojoAppClass appClass;


    public CallOutgoingDatabase(Context context)
    {
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
        // The cast requires the application object to be a MojoAppClass; any other Application
        // subclass throws ClassCastException here.
        appClass = (MojoAppClass) context.getApplicationContext();
    }

    /**
     * Builds one NameValue per entry in the map's iteration order, so the maps built in this class
     * come out sorted by name. A null map gives null and an empty map gives an empty list. Keys
     * and values are cast to String, so any other type throws ClassCastException.
     */
    public ArrayList toRecordList(TreeMap treeMap) {
        ArrayList recordList = null;
        if (treeMap != null) {
            ArrayList list = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
                NameValue nameValue = new NameValue();
                nameValue.setName((String) entry.getKey());
                nameValue.setValue((String) entry.getValue());
                list.add(nameValue);
            }
            recordList = list;
        }
        return recordList;
    }

    /**
     * Numbers are stored and looked up in this form, so the exclusion map keys and the LIKE
     * patterns passed to the mark methods must match it. The value returned by Logger.formatNumber
     * must be non-null, because contains is called on it.
     */
    private String normalizeNumber(String num)
    {
        num = Logger.formatNumber(num);

        if(num.contains("-"))
        {
            // replace removes every hyphen, not only the first, so a formatted "12-34-5" becomes
            // "12345".
            num = num.replace("-","");
        }
        return num;
    }

    /**
     * The comparison is strict, so a row dated exactly at deleteBeforeTime is kept; the result is
     * the number of rows deleted.
     */
    public int deleteCallsBefore(long deleteBeforeTime)
    {
        Logger.log(TAG, " -deleteBeforeTime");
        return this.database.delete("callOutgoingMojo", "mj_callDateLong < " + deleteBeforeTime, null);
    }

    /**
     * Returns per-day totals for one number since the plan date: each item's name is the formatted
     * date and its value is the day's total. The title holds the sum of those day values. When
     * nothing matches, the items stay null and the title is "0". num is bound as a LIKE pattern,
     * so any % or _ in it acts as a wildcard.
     */
    public ItemGroup getCallDurationOfNumber(String num, boolean sortByDate) {
        Logger.log(TAG, " -getCallDetailsOfANumber");
        ArrayList arrayList = null;
        Cursor cursor = null;
        ItemGroup result = new ItemGroup();

        // The seconds column is summed when the seconds flag is set; its sums are converted to
        // minutes per row below.
        String durationStr = UserPrefs.isSecFg(context) ? "mj_callDurationSec" : "mj_callDurationMin";

        int totalDuration = 0;

        try {

            // Defaults to largest daily total first; with sortByDate the day groups are ordered by
            // their date value, newest first.
            String sort = "CALL_SUM";
            if(sortByDate)
            {
                sort = "mj_callDateLong";
            }

            // Rows are grouped by the mj_callDMY string, so one group covers one calendar day. The
            // bare mj_callDateLong column takes its value from one row of the group, and only its
            // date is shown. The plan date bound is strict here, unlike the >= used by
            // getTotalCallDuration.
            String queryStr = "SELECT mj_callDateLong, SUM (" + durationStr +") AS CALL_SUM FROM callOutgoingMojo WHERE mj_callExcludeStatus = 13 AND mj_callNumExcludeStatus = 13 AND mj_callNumber LIKE ? AND mj_callDateLong > " + DateUtils.getPlanDateMillis(context) + " GROUP BY mj_callDMY ORDER BY " + sort +" DESC";

            cursor = database.rawQuery(queryStr, new String[]{String.valueOf(num)});
            // The empty branch leaves arrayList null, which setItems receives below.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0 ) {

            } else {
                arrayList = new ArrayList();
                Logger.log(TAG, " -getCallDetailsOfANumber, count: " + cursor.getCount());
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    NameValue dayTotal = new NameValue();
                    dayTotal.setName(DateUtils.formatDate(cursor.getLong(cursor.getColumnIndex("mj_callDateLong"))));
                    int tempDur = cursor.getInt(cursor.getColumnIndex("CALL_SUM"));

                    // Each day's seconds are converted before adding, so the title is the sum of
                    // converted day values rather than one conversion of all seconds.
                    if (UserPrefs.isSecFg(context)) {
                        tempDur = Logger.toMinutes(tempDur);
                    }

                    totalDuration = totalDuration + tempDur;
                    dayTotal.setValue("" + tempDur);

                    arrayList.add(dayTotal);
                    cursor.moveToNext();
                }
            }

            result.setItems(arrayList);
            result.setTitle(String.valueOf(totalDuration));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Must precede every method that uses the database field. The helper may create or upgrade the
     * schema on this call.
     */
    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    // Status 13 marks a number or call as counted, 25 as excluded.
    public boolean markNumberAsIncluded(String phoneNo)
    {
        // Sets number status 13 on all rows matching the pattern but leaves call status alone, so
        // rows dated before the plan date stay uncounted. The totals in UserPrefs are not
        // adjusted. The method returns true only when at least one row changed.
        Logger.log(TAG, " -updateNumberStatusToIN : " + phoneNo);
        ContentValues values = new ContentValues();
        values.put("mj_callNumExcludeStatus", 13);
        if (this.database.update("callOutgoingMojo", values, "mj_callNumber LIKE ?", new String[]{String.valueOf(phoneNo)}) > 0) {
            Logger.log(TAG, " -updateNumberStatusToIN true");
            return true;
        }
        return false;
    }
    /**
     * Incrementally imports every outgoing call in the log newer than the stored last sync time.
     * The last sync time is only read in this class, so the same call-log rows are selected again
     * until something else advances it. The method returns true whenever no exception escapes.
     */
    public boolean syncCallOutList(HashMap<String, Boolean> exlist) {
        Logger.log(TAG, " -syncCallOutListOnReq");

        // The stored totals are loaded first so that newly imported calls add to them instead of
        // replacing them.
        long lastSync = UserPrefs.getLatestSyncTime(context);
        int totalDuration = UserPrefs.getCallOutgoingTotalMin(context);
        int totalDurationSec = UserPrefs.getCallOutgoingTotalSec(context);

        Cursor cursor = null;

        try {

            // Strict > on the date excludes a call logged exactly at lastSync. DURATION > 0 drops
            // unanswered and zero-length calls. All three values are bound as strings.
            String selectedColumn = CallLog.Calls.DATE+" > ? AND "+ CallLog.Calls.TYPE+" == ? AND "+CallLog.Calls.DURATION+" > ?";
            String[] columnVal = {Long.toString(lastSync), Integer.toString(CallLog.Calls.OUTGOING_TYPE), "0"};

            // A null sort order leaves the row order to the call log provider.
            cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selectedColumn, columnVal, null);

            int count = 0;
            // When the log has no new rows, the totals are not rewritten.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                Logger.log(TAG, "-syncCallOutListOnReq; ** count:  " + cursor.getCount());

                int callIdCol = cursor.getColumnIndex(CallLog.Calls._ID);
                int colName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int colNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int colDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                int colDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);


                while (!cursor.isAfterLast()) {
                    Logger.log(TAG, "-syncCallOutListOnReq; inside  moveToNext");

                    String contactName = cursor.getString(colName);
                    long callId = cursor.getLong(callIdCol);
                    String phNumber = cursor.getString(colNumber);
                    long callDate = cursor.getLong(colDate);
                    String callDuration = cursor.getString(colDuration);

                    // The number is normalized before the exclusion lookup, so a key written with
                    // hyphens would never match.
                    phNumber = normalizeNumber(phNumber);

                    // Falls back to a contact lookup only when the call log holds no cached name.
                    if(contactName == null)
                    {
                        contactName = Logger.getContactName(context, phNumber);
                    }


                    // Rows without a number are skipped: they are not inserted and add nothing to
                    // the totals.
                    if(phNumber != null) {
                        int numberStatus = 13;

                        // Number status becomes 25 only when the map holds true for the number; a
                        // missing key or false keeps 13.
                        if (exlist != null) {
                            if (exlist.get(phNumber) != null) {
                                if (exlist.get(phNumber)) {
                                    numberStatus = 25;
                                    Logger.log(TAG, "-syncCallOutListOnReq; excluded");
                                }
                            }
                        }

                        // A non-numeric duration throws NumberFormatException out of the method.
                        // The finally still closes the cursor, but rows inserted earlier stay and
                        // the totals are not saved.
                        int lIntCallDurationSec = Integer.valueOf(callDuration);
                        long planDateMillis = DateUtils.getPlanDateMillis(context);
                        count++;
                        int minutes = Logger.toMinutes(lIntCallDurationSec);

                        Logger.log(TAG, "-syncCallOutListOnReq; lastSyncTime " + lastSync + "callDate " + callDate + " planDateMillis: " + planDateMillis);
                        String callDateMY = DateUtils.formatDmy(callDate);

                        // The month is parsed from a two-digit "MM" field, so "07" becomes 7. On a
                        // parse failure the value stays 0.
                        int callDateM = 0;

                        try {
                            callDateM = Integer.valueOf(DateUtils.formatField(callDate, new SimpleDateFormat("MM")));
                        } catch (NumberFormatException e) {

                        }
                        Logger.log(TAG, "-syncCallOutListOnReq; " + count + " : callDateMY " + callDateMY + " num: " + phNumber);

                        ContentValues values = new ContentValues();
                        values.put("mj_callId", callId);
                        values.put("mj_callName", contactName);
                        values.put("mj_callNumber", phNumber);
                        values.put("mj_callDateLong", callDate);
                        values.put("mj_callDMY", callDateMY);
                        values.put("mj_callM", callDateM);
                        values.put("mj_callDurationSec", lIntCallDurationSec);
                        values.put("mj_callDurationMin", minutes);

                        // A call counts only if it is strictly later than the plan start. Example:
                        // plan at 1000 ms, a 120 s call at 1500 ms from a number not in the map
                        // adds 120 to totalDurationSec. With the number excluded it is still
                        // stored with call status 13 but adds nothing.
                        if (planDateMillis < callDate) {
                            values.put("mj_callExcludeStatus", 13);
                            if (numberStatus == 13) {
                                totalDurationSec = totalDurationSec + lIntCallDurationSec;
                                totalDuration = totalDuration + minutes;
                            }
                        } else {
                            values.put("mj_callExcludeStatus", 25);
                        }

                        values.put("mj_callNumExcludeStatus", numberStatus);

                        // The insert result is only logged; the totals were already raised above
                        // even if it returns -1.
                        long insertResult = this.database.insert("callOutgoingMojo", null, values);

                        Logger.log(TAG, "-syncCallOutListOnReq; result: " + insertResult);

                    }
                    else
                    {
                        Logger.log(TAG, "-syncCallOutListOnReq; phone number NULL ");
                    }
                    cursor.moveToNext();
                }

                // Both totals are written once, after every row has been processed.
                UserPrefs.setCallOutgoingTotalMin(context, totalDuration);
                UserPrefs.setCallOutgoingTotalSec(context, totalDurationSec);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Imports only the newest outgoing call after the last sync time, ordered by date descending,
     * and returns a "name (number): duration" summary. It returns null when there is no new call
     * or its number is null or empty. Older rows that also match the selection are not inserted by
     * this method.
     */
    public String syncLatestCallOut(HashMap<String, Boolean> exlist) {
        Logger.log(TAG, " -syncCallOutLatestRecord");

        String callName = "";
        String callNumber = null;
        // Kept outside the try so the summary can use it; stays 0 when no call was found.
        int lIntCallDurationSec = 0;

        long lastSync = UserPrefs.getLatestSyncTime(context);
        int totalDuration = UserPrefs.getCallOutgoingTotalMin(context);
        int totalDurationSec = UserPrefs.getCallOutgoingTotalSec(context);
        Cursor cursor = null;

        try {

            String selectedColumn = CallLog.Calls.DATE+" > ? AND "+ CallLog.Calls.TYPE+" == ? AND "+CallLog.Calls.DURATION+" > ? ";
            String[] columnVal = {Long.toString(lastSync), Integer.toString(CallLog.Calls.OUTGOING_TYPE), "0"};

            cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selectedColumn, columnVal, CallLog.Calls.DATE + " DESC");

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

                Logger.log(TAG, "-syncCallOutLatestRecord; ** count:  " + cursor.getCount());

                int callIdCol = cursor.getColumnIndex(CallLog.Calls._ID);
                int colName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int colNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int colDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                int colDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);

                // Only the first row is read; the descending sort makes it the latest call.
                callName = cursor.getString(colName);
                long callId = cursor.getLong(callIdCol);
                callNumber = cursor.getString(colNumber);
                long callDate = cursor.getLong(colDate);
                String callDuration = cursor.getString(colDuration);

                callNumber = normalizeNumber(callNumber);

                if(callName == null)
                {
                    callName = Logger.getContactName(context, callNumber);
                }

                // The status and total rules match syncCallOutList: number status comes from the
                // map, and totals rise only when the call is after the plan date and its number is
                // not excluded.
                if(callNumber != null) {
                    int numberStatus = 13;

                    if (exlist != null) {
                        if (exlist.get(callNumber) != null) {
                            if (exlist.get(callNumber)) {
                                numberStatus = 25;
                                Logger.log(TAG, "-syncCallOutLatestRecord; excluded");
                            }
                        }
                    }

                    // A non-numeric duration throws out of the method before the totals are
                    // written.
                    lIntCallDurationSec = Integer.valueOf(callDuration);
                    long planDateMillis = DateUtils.getPlanDateMillis(context);
                    int minutes = Logger.toMinutes(lIntCallDurationSec);

                    Logger.log(TAG, "-syncCallOutLatestRecord; callDate " + callDate + " planDateMillis: " + planDateMillis + "lIntCallDurationSec: " + lIntCallDurationSec);
                    String callDateMY = DateUtils.formatDmy(callDate);

                    int callDateM = 0;

                    try {
                        callDateM = Integer.valueOf(DateUtils.formatField(callDate, new SimpleDateFormat("MM")));
                    } catch (NumberFormatException e) {

                    }
                    Logger.log(TAG, "-syncCallOutLatestRecord; : callDateMY " + callDateMY + " num: " + callNumber);

                    ContentValues values = new ContentValues();
                    values.put("mj_callId", callId);
                    values.put("mj_callName", callName);
                    values.put("mj_callNumber", callNumber);
                    values.put("mj_callDateLong", callDate);
                    values.put("mj_callDMY", callDateMY);
                    values.put("mj_callM", callDateM);
                    values.put("mj_callDurationSec", lIntCallDurationSec);
                    values.put("mj_callDurationMin", minutes);

                    if (planDateMillis < callDate) {
                        values.put("mj_callExcludeStatus", 13);
                        if (numberStatus == 13) {
                            totalDurationSec = totalDurationSec + lIntCallDurationSec;
                            totalDuration = totalDuration + minutes;
                        }
                    } else {
                        values.put("mj_callExcludeStatus", 25);
                    }

                    values.put("mj_callNumExcludeStatus", numberStatus);

                    long insertResult = this.database.insert("callOutgoingMojo", null, values);

                    Logger.log(TAG, "-syncCallOutListOnReq; result: " + insertResult);

                }
                else
                {
                    Logger.log(TAG, "-syncCallOutListOnReq; phone number NULL ");
                }


                cursor.moveToNext();
                // The calls reload flag is set whenever a call-log row was found, even if
                // its number was null.
                appClass.setCallReloadNeeded(true);

            }

            // Unlike syncCallOutList, the totals are written even when no row was found, storing
            // the values that were loaded.
            UserPrefs.setCallOutgoingTotalMin(context, totalDuration);
            UserPrefs.setCallOutgoingTotalSec(context, totalDurationSec);


        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Example: a 120 s call from a contact resolved as Ann at 5550100 returns "Ann (5550100):
        // " followed by Logger.formatDuration(120).
        if(callNumber != null && callNumber.length() != 0) {

            String tempDuration = Logger.formatDuration(lIntCallDurationSec);
            return callName + " (" + callNumber + "): " + tempDuration;
        }
        else
        {
            return null;
        }
    }

    /**
     * Closes the handle before the helper and nulls the field, so later database calls need a
     * fresh open().
     */
    public void close() {
        if (this.database != null) {
            if (this.database.isOpen()) {
                this.database.close();
            }
            this.database = null;
        }
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }


    /**
     * Rows of a number marked 25 drop out of every sum query, because each query requires both
     * statuses to be 13. The totals in UserPrefs are not adjusted. The method returns true only
     * when at least one row changed.
     */
    public boolean markNumberAsExcluded(String phoneNo) {
        Logger.log(TAG, " -updateNumberStatusToEx : " + phoneNo);
        ContentValues values = new ContentValues();
        values.put("mj_callNumExcludeStatus", 25);
        if (this.database.update("callOutgoingMojo", values, "mj_callNumber LIKE  ?", new String[]{String.valueOf(phoneNo)}) > 0) {
            Logger.log(TAG, " -updateNumberStatusToEx true");
            return true;
        }
        return false;
    }


    /**
     * Rebuilds the table from outgoing calls in the last thirty days and replaces both stored
     * totals with sums from the rebuilt rows. It returns false if any exception is thrown and true
     * otherwise, including when the log has no matching calls.
     */
    public boolean importLast30Days() {

        // The cutoff is inclusive (>=), unlike the strict comparison used by the sync methods.
        long lDateMillis30DaysAgo = DateUtils.getThirtyDaysAgoMillis();
        Cursor cursor = null;

        try {
            String selectedColumn = CallLog.Calls.DATE+" >= ? AND "+ CallLog.Calls.TYPE+" == ? AND "+CallLog.Calls.DURATION+" > ?";
            String[] columnVal = {Long.toString(lDateMillis30DaysAgo), Integer.toString(CallLog.Calls.OUTGOING_TYPE), "0"};

            cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selectedColumn, columnVal, null);

            // With no matching calls, the existing table and totals are left as they are.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

                Logger.log(TAG, "count:  " + cursor.getCount());
                // The delete runs before beginTransaction, so it is committed on its own and is
                // not undone if an insert later fails.
                deleteAllCalls();

                int colName;
                // The totals start from zero, so the values saved at the end describe only the
                // imported rows.
                int totalDuration = 0;
                int totalDurationSec = 0;

                int callIdCol = cursor.getColumnIndex(CallLog.Calls._ID);
                colName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int colNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int colDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                int colDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);

                // The inserts are grouped into one transaction, so a thrown exception rolls all of
                // them back in the finally block.
                database.beginTransaction();

                while (!cursor.isAfterLast()) {
                    Logger.log(TAG, "inside  moveToNext");

                    String contactName = cursor.getString(colName);
                    long callId = cursor.getLong(callIdCol);
                    String phNumber = cursor.getString(colNumber);
                    long callDate = cursor.getLong(colDate);
                    String callDuration = cursor.getString(colDuration);

                    phNumber = normalizeNumber(phNumber);

                    if(contactName == null)
                    {
                        contactName = Logger.getContactName(context, phNumber);
                    }

                    // A non-numeric duration jumps to the catch, returns false, and leaves the
                    // transaction to be rolled back in the finally block.
                    int lIntCallDurationSec = Integer.valueOf(callDuration);
                    long planDateMillis = DateUtils.getPlanDateMillis(context);
                    int minutes = Logger.toMinutes(lIntCallDurationSec);

                    Logger.log(TAG, "b30days " + lDateMillis30DaysAgo + "callDate " + callDate + " planDateMillis: " + planDateMillis);
                    String callDateMY = DateUtils.formatDmy(callDate);

                    int callDateM = 0;

                    try {
                        callDateM = Integer.valueOf(DateUtils.formatField(callDate, new SimpleDateFormat("MM")));
                    } catch (NumberFormatException e) {

                    }
                    Logger.log("callDateMY ", callDateMY  + " num: " + phNumber + " Sc: " + lIntCallDurationSec + " Min: " + minutes );

                    ContentValues values = new ContentValues();
                    values.put("mj_callId", callId);
                    values.put("mj_callName", contactName);
                    values.put("mj_callNumber", phNumber);
                    values.put("mj_callDateLong", callDate);
                    values.put("mj_callDMY", callDateMY);
                    values.put("mj_callM", callDateM);
                    values.put("mj_callDurationSec", lIntCallDurationSec);
                    values.put("mj_callDurationMin", minutes);

                    // The exclusion map is not consulted, so every imported number starts as
                    // counted (13). Calls on or before the plan date get call status 25, so
                    // restoreCurrentCalls can count them again when the plan start moves.
                    values.put("mj_callNumExcludeStatus", 13);
                    if (planDateMillis < callDate) {
                        values.put("mj_callExcludeStatus", 13);
                        totalDuration = totalDuration + minutes;
                        totalDurationSec = totalDurationSec + lIntCallDurationSec;
                    } else {
                        values.put("mj_callExcludeStatus", 25);
                    }

                    this.database.insert("callOutgoingMojo", null, values);

                    cursor.moveToNext();
                }
                // The inserts are committed only after every row was inserted; endTransaction then
                // commits them.
                database.setTransactionSuccessful();
                database.endTransaction();

                Logger.log(TAG, "totalDuration " + totalDuration);
                Logger.log(TAG, "totalDurationSec: " + totalDurationSec);

                // Overwrites the stored totals rather than adding to them.
                UserPrefs.setCallOutgoingTotalMin(context, totalDuration);
                UserPrefs.setCallOutgoingTotalSec(context, totalDurationSec);

            }
        } catch (Exception e) {
            return false;
        }
        finally {
            // A failed row leaves the transaction open; ending it here rolls the inserts back and
            // releases the lock.
            if (database.inTransaction()) {
                database.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Sets call status 25 on every row strictly before the current plan date. Paired with
     * restoreCurrentCalls, which covers rows at or after that date, each row is touched by exactly
     * one of the two. Returns true if any row changed.
     */
    public boolean markExpiredCalls() {
        Logger.log(TAG, " -updateStatusOnPlanDateChange");
        ContentValues values = new ContentValues();
        values.put("mj_callExcludeStatus", 25);

        int affectedRows = this.database.update("callOutgoingMojo", values, "mj_callDateLong < " + DateUtils.getPlanDateMillis(context), null);
        return affectedRows > 0;
    }
    /**
     * Gives call status 13 back to rows at or after the current plan date, so calls that
     * markExpiredCalls or the import hid become counted again. Returns true if any row changed.
     */
    public boolean restoreCurrentCalls()
    {
        Logger.log(TAG, " -updateStatusOnPlanDateChange");
        ContentValues values = new ContentValues();
        values.put("mj_callExcludeStatus", 13);
        // Rows of excluded numbers (number status 25) are not restored.
        int affectedRows = this.database.update("callOutgoingMojo", values, "mj_callNumExcludeStatus != 25 AND mj_callDateLong >= " + DateUtils.getPlanDateMillis(context), null);
        return affectedRows > 0;
    }
    /**
     * Sets call status 25 on every row, so all sums return 0 until rows are restored or new calls
     * are synced. Returns false on an empty table.
     */
    public boolean markAllCallsExcluded() {
        Logger.log(TAG, " -updateStatusOnPlanComplete");
        ContentValues values = new ContentValues();
        values.put("mj_callExcludeStatus", 25);
        int affectedRows = this.database.update("callOutgoingMojo", values, null, null);
        return affectedRows > 0;
    }

    /**
     * Returns the number of rows removed; importLast30Days calls it before reinserting.
     */
    public int deleteAllCalls() {
        Logger.log(TAG, " -deleteAllCallOut");
        return this.database.delete("callOutgoingMojo", null, null);
    }


    /**
     * Sums counted calls dated from the start of today, in minutes. No plan-date bound is added,
     * but call status already excludes rows at or before the plan date as set when they were
     * stored. todayStr is used only in the log line.
     */
    public int getTodayCallDuration()
    {
        Logger.log(TAG, " -getTodayCallDuration");

        Span todaySpan = DateUtils.getDateParts(0L);
        String todayStr = todaySpan.getDay() + "/" + todaySpan.getMonth() + "/" + todaySpan.getYear();

        int todayTotal = 0;
        String durationStr = UserPrefs.isSecFg(context)?"mj_callDurationSec":"mj_callDurationMin";

        Cursor cursor = null;

        String queryStr = "SELECT SUM ("+durationStr+") FROM callOutgoingMojo WHERE mj_callExcludeStatus = 13 AND mj_callNumExcludeStatus = 13 AND mj_callDateLong >= " + DateUtils.getTodayStart();

        try {

            cursor = this.database.rawQuery(queryStr, null);

            // SUM over no rows still yields one row holding NULL, which getInt reads as 0, so an
            // empty day returns 0.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {

            } else {

                todayTotal = cursor.getInt(0);

                // The seconds are converted once from the day's full sum.
                if (UserPrefs.isSecFg(context)) {
                    todayTotal = Logger.toMinutes(todayTotal);
                }
                Logger.log(TAG, todayStr + " -getTodayCallDuration, query: " +queryStr+ " todayTotal " + todayTotal + " 00hr: " + DateUtils.getTodayStart());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return todayTotal;
    }


    /**
     * Sums counted calls dated at or after the plan date. The seconds sum is converted once,
     * whereas getCallDurationOfNumber converts each day's sum separately, so the two results can
     * differ.
     */
    public int getTotalCallDuration()
    {
        Logger.log(TAG, " -getTotalCallOnReq");

        int totalDuration = 0;

        String durationStr = UserPrefs.isSecFg(context)?"mj_callDurationSec":"mj_callDurationMin";

        Cursor cursor = null;
        try
        {
            String queryStr = "SELECT SUM ("+durationStr+") FROM callOutgoingMojo WHERE mj_callExcludeStatus = 13 AND mj_callNumExcludeStatus = 13 AND mj_callDateLong >= " + DateUtils.getPlanDateMillis(context);

            cursor = this.database.rawQuery(queryStr, null);

            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                // Returning inside the try still runs the finally block, which closes the cursor.
                return 0;
            } else {
                totalDuration = cursor.getInt(0);
                if (UserPrefs.isSecFg(context)) {
                    totalDuration = Logger.toMinutes(totalDuration);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totalDuration;
    }

    /**
     * Returns one ContactInfo per stored number with counted calls after the plan date, largest
     * total first, or null when there are none. The name comes from a fresh contact lookup, not
     * from the stored mj_callName.
     */
    public ArrayList getCallDetailsGroupedByNumber() {

        Logger.log(TAG, " -getCallDetailsGByNumber");

        Cursor cursor = null;

        String durationStr = UserPrefs.isSecFg(context) ? "mj_callDurationSec":"mj_callDurationMin";
        ContactInfo tempContact;

        try
        {
            String queryStr = "SELECT mj_callName, mj_callNumber, SUM ("+durationStr+") AS CALL_SUM FROM callOutgoingMojo WHERE mj_callExcludeStatus = 13 AND mj_callNumExcludeStatus = 13 AND mj_callDateLong > " + DateUtils.getPlanDateMillis(context) + " GROUP BY mj_callNumber ORDER BY CALL_SUM DESC";

            cursor = this.database.rawQuery(queryStr, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            {
                ArrayList arrayList = new ArrayList();
                Logger.log(TAG, " -getCallDetailsGByNumber, count: " + cursor.getCount());
                while (!cursor.isAfterLast())
                {
                    tempContact = new ContactInfo();
                    String number = cursor.getString(cursor.getColumnIndex("mj_callNumber"));
                    String name = Logger.getContactName(context, number);

                   tempContact.setName(name);
                   tempContact.setPhone(number);

                   int tempDur = cursor.getInt(cursor.getColumnIndex("CALL_SUM"));

                    if(UserPrefs.isSecFg(context)) {
                        tempDur = Logger.toMinutes(tempDur);
                    }

                    // The duration in minutes is carried in the email field as a string.
                    tempContact.setEmail(String.valueOf(tempDur));

                    arrayList.add(tempContact);

                    cursor.moveToNext();
                }

                return arrayList;
            }
            else
            {
                return null;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects name and number pairs from every stored row, regardless of status, into a map keyed
     * by name and returns it as a list sorted by name. It returns null when the table is empty or
     * an exception occurs.
     */
    public ArrayList getRecentContacts() {

        Logger.log(TAG, " -getAllRecentContactsNameNNum");
        ArrayList contactResult_list = null;

        Cursor cursor = null;
        TreeMap<String, String> nameToNumber = new TreeMap<String, String>();

        try {

            // DISTINCT works on the pair, so one number stored under two names, or one name with
            // two numbers, yields several rows.
            cursor = this.database.rawQuery("SELECT DISTINCT mj_callNumber, mj_callName FROM callOutgoingMojo ORDER BY " + "mj_callName" + " DESC", null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

                Logger.log(TAG, " -getAllRecentContactsNameNNum, count: " + cursor.getCount());

                String name, number;

                while (!cursor.isAfterLast()) {

                    name = cursor.getString(cursor.getColumnIndex("mj_callName"));
                    number = cursor.getString(cursor.getColumnIndex("mj_callNumber"));

                    Logger.log(TAG, " -name: " + name + "  num: " + number);

                    // A name not yet in the map gets its number. A repeated name with a different
                    // number goes under name + "_1" when no "Unknown" key exists. Example: (Bob,
                    // 111) then (Bob, 222) gives {Bob: 111, Bob_1: 222}, and a third (Bob, 333)
                    // overwrites Bob_1. A null name makes TreeMap.get throw, and the catch returns
                    // null.
                    if(nameToNumber.get(name) == null)
                    {
                        nameToNumber.put(name, number);
                    }
                    else  if(nameToNumber.get("Unknown") != null)
                    {
                        String tempNumber = nameToNumber.get("Unknown");
                        if(tempNumber.equalsIgnoreCase(number))
                        {
                            if(!name.equalsIgnoreCase("Unknown"))
                            {
                                nameToNumber.put(name, number);
                                nameToNumber.remove("Unknown");
                            }
                        }
                    }
                    else if(!nameToNumber.get(name).equalsIgnoreCase(number))
                    {
                        nameToNumber.put(name+"_1", number);
                    }

                    // The list is rebuilt after every row; only the one built after the last row
                    // is returned.
                    contactResult_list = toRecordList(nameToNumber);

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Logger.logError("getAllRecentContactsNameNNum ", " "+e.getLocalizedMessage());
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactResult_list;
    }
    /**
     * Reads every device contact that has a phone number and maps its display name to a normalized
     * number. Names come back sorted by the TreeMap, as an empty list when there are no contacts,
     * or null if an exception occurs before the list is built.
     */
    public ArrayList getAllContacts()
    {
        ArrayList contactResult_list = null;
        // name first holds the column name for the projection and sort order; inside the loop it
        // is overwritten with each contact's display name.
        String name =  ContactsContract.Contacts.DISPLAY_NAME;
        String hasPhoneNumber = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        String contactId;
        String phoneNumber;
        boolean num = false;

        TreeMap<String, String> nameToNumber = new TreeMap<String, String>();
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor phones = null;
        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(contactsUri, new String[]{"_id", name, hasPhoneNumber}, null, null, name + " DESC");

            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                     contactId = cursor.getString(cursor.getColumnIndex("_id"));
                     name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                     // HAS_PHONE_NUMBER is parsed as an integer; any value above 0 triggers the
                     // per-contact phone query.
                     num = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;

                    // Runs one phone query per contact with numbers, selected by contact id.
                    if (num) {
                        phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    }
                    if (num && phones != null && phones.moveToFirst()) {
                        while (!phones.isAfterLast()) {
                             phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Logger.log(TAG, "-getAllContacts,  Name: " + name + ", Phone No: " + phoneNumber);

                            phoneNumber = normalizeNumber(phoneNumber);


                            // A second distinct number for the same name is stored under name +
                            // "_". Any further numbers overwrite that key, so at most two numbers
                            // per name survive.
                            if (nameToNumber.get(name) == null) {
                                nameToNumber.put(name, phoneNumber);
                            }
                            else if (!nameToNumber.get(name).equalsIgnoreCase(phoneNumber))
                            {
                                nameToNumber.put(name + "_", phoneNumber);
                            }

                            phones.moveToNext();
                        }
                    }
                    // Closing and nulling the phone cursor every pass leaves the finally block to
                    // close only a cursor left open by an exception.
                    if (num && phones != null) {
                        phones.close();
                        phones = null;
                    }

                    cursor.moveToNext();
                }
            }

            contactResult_list = toRecordList(nameToNumber);

        }
        catch (Exception e)
        {
            Logger.logError("getAllContacts", e.getLocalizedMessage()+"");
        }
        finally {
            // Closes whichever cursors an exception left open; both are null-checked because
            // either may never have been opened.
            if(phones !=null) {phones.close();}
            if (cursor != null) {cursor.close();}
        }

        return contactResult_list;
    }

}
