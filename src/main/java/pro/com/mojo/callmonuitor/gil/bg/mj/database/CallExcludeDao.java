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

    public CallExcludeDao(Context context){
        this.dbHelper = new DatabaseHelper(context);
        mojoAppClass = (MojoAppClass) context.getApplicationContext();
    }

    public void open(){
        this.database = this.dbHelper.getWritableDatabase();
    }
    public boolean deleteNumber(String number) {
        Logger.log(TAG, " -deleteNumber");
        // The calls are flagged for reload before the delete runs. The flag stays set even if
        // no row matched.
        mojoAppClass.setCallReloadNeeded(true);
        // The number is bound as an argument instead of being pasted into the SQL
        if (this.database.delete("callExcludeMojo", "mj_callNumber = ?", new String[]{String.valueOf(number)}) > 0)
            return true;
        else
            return false;
    }
    public boolean insertNumber(NameValue entry){
        Logger.log(TAG, "insertPhNumber");
        // The reload flag is set before the insert, so it is set even when the insert is
        // rejected.
        mojoAppClass.setCallReloadNeeded(true);
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("mj_callName", entry.getName());
        values.put("mj_callNumber", entry.getValue());
        // insert() returns -1 instead of throwing when a row is rejected. Because mj_callNumber is
        // UNIQUE, adding a number that is already listed gives false here.
        if (this.database.insert("callExcludeMojo", null, values) > 0L)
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
        Cursor cursor = null;
        HashMap numbers = null;
        try{
            cursor = this.database.query("callExcludeMojo", null, null, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())){
                numbers = new HashMap();
                while (!cursor.isAfterLast()) {
                    numbers.put(cursor.getString(cursor.getColumnIndex("mj_callNumber")), true);
                    cursor.moveToNext();
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return numbers;
    }
    /**
     * Keys are names, or the number for a row without a name, in TreeMap order. Two rows with the
     * same name keep only the number read last. Returns null when the table is empty.
     */
    public TreeMap getExcludedNamesAndNumbers(){
        Logger.log(TAG, " -getExcludedListNumAndNae");
        Cursor cursor = null;
        TreeMap namesAndNumbers = null;
        try{
            cursor = this.database.query("callExcludeMojo", null, null, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())){
                namesAndNumbers = new TreeMap();
                Logger.log(TAG, " -getExcludedListumAndName, count: " + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("mj_callName"));
                    String number = cursor.getString(cursor.getColumnIndex("mj_callNumber"));
                    // A row without a name is listed under its number.
                    namesAndNumbers.put(name != null ? name : number, number);
                    cursor.moveToNext();
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return namesAndNumbers;
    }
}
