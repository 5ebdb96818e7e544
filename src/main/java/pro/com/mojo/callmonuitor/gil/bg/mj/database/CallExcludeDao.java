package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.TreeMap;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * Access to the callExcludeMojo table, where each row is an excluded phone number with an optional
 * name. Call open() before any read or write, because until then the database field is null. After
 * close(), open() must be called again.
 */
public class CallExcludeDao {

    private static final String TAG = CallExcludeDao.class.getName();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private MojoAppClass mojoAppClass;

    public CallExcludeDao(Context paramContext){
        this.dbHelper = new DatabaseHelper(paramContext);
        mojoAppClass = (MojoAppClass) paramContext.getApplicationContext();
    }

    public void open(){
        this.database = this.dbHelper.getWritableDatabase();
    }
    public boolean deleteNumber(String paramNumber) {
        Logger.log(TAG, " -deleteNumber");
        // The exclude list is marked as changed before the delete runs. The flag stays set even if
        // no row matched.
        mojoAppClass.setExcludeListChanged(true);
        SQLiteDatabase localSQLiteDatabase = this.database;
        // The number is bound as an argument instead of being pasted into the SQL
        if (localSQLiteDatabase.delete("callExcludeMojo", "mj_callNumber = ?", new String[]{String.valueOf(paramNumber)}) > 0)
            return true;
        else
            return false;
    }
    public boolean insertNumber(NameValue paramNumObj){
        Logger.log(TAG, "insertPhNumber");
        // The changed flag is set before the insert, so it is set even when the insert is
        // rejected.
        mojoAppClass.setExcludeListChanged(true);
        boolean result = false;

        ContentValues localContentValues = new ContentValues();
        localContentValues.put("mj_callName", paramNumObj.getName());
        localContentValues.put("mj_callNumber", paramNumObj.getValue());
        // insert() returns -1 instead of throwing when a row is rejected. Because mj_callNumber is
        // UNIQUE, adding a number that is already listed gives false here.
        if (this.database.insert("callExcludeMojo", null, localContentValues) > 0L)
            result = true;
        else
            result = false;
        return result;
    }
    /**
     * Sets the database field to null, so calls made after close() fail until open() runs again.
     * The helper is closed as well.
     */
    public void close(){
        if (this.database != null) {
            if (this.database.isOpen())
                this.database.close();
            this.database = null;
        }
        if (this.dbHelper != null)
            this.dbHelper.close();
    }
    /**
     * Returns null, not an empty map, when the table has no rows. Every value is Boolean true, so
     * callers only test whether a number is a key.
     */
    public HashMap getExcludedNumbers(){
        Cursor localCursor = null;
        HashMap localHashMap = null;
        try{
            localCursor = this.database.query("callExcludeMojo", null, null, null, null, null, null);
            if ((localCursor != null) && (localCursor.moveToFirst())){
                localHashMap = new HashMap();
                while (!localCursor.isAfterLast()) {
                    localHashMap.put(localCursor.getString(localCursor.getColumnIndex("mj_callNumber")), true);
                    localCursor.moveToNext();
                }
            }
        }
        finally {
            if (localCursor != null)
                localCursor.close();
        }
        return localHashMap;
    }
    /**
     * Keys are names, or the number for a row without a name, in TreeMap order. Two rows with the
     * same name keep only the number read last. Returns null when the table is empty.
     */
    public TreeMap getExcludedNamesAndNumbers(){
        Logger.log(TAG, " -getExcludedListNumAndNae");
        Cursor localCursor = null;
        TreeMap localTreeMap = null;
        try{
            localCursor = this.database.query("callExcludeMojo", null, null, null, null, null, null);
            if ((localCursor != null) && (localCursor.moveToFirst())){
                localTreeMap = new TreeMap();
                Logger.log(TAG, " -getExcludedListumAndName, count: " + localCursor.getCount());
                while (!localCursor.isAfterLast()) {
                    String name = localCursor.getString(localCursor.getColumnIndex("mj_callName"));
                    String number = localCursor.getString(localCursor.getColumnIndex("mj_callNumber"));
                    // A row without a name is listed under its number.
                    localTreeMap.put(name != null ? name : number, number);
                    localCursor.moveToNext();
                }
            }
        }
        finally {
            if (localCursor != null)
                localCursor.close();
        }
        return localTreeMap;
    }
}
