/*
 * Creates and versions the app's SQLite file with four tables: outgoing calls, excluded numbers,
 * sent SMS and data traffic. SQLiteOpenHelper calls onCreate the first time a file without a
 * schema is opened, and onUpgrade when the stored version is below the one passed to the super
 * constructor. onUpgrade clears the saved settings, drops the four tables and rebuilds them
 * through onCreate, so an upgrade keeps no stored rows.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static final String TAG = DatabaseHelper.class.getName();
    private Context mContext;

    public DatabaseHelper(final Context context) {
        // Version 1 is compared with the version stored in the file, and raising it is what makes
        // onUpgrade run on an existing install.
        super(context, "monuitor_mojo_pro.db", null, 1);
        mContext = context;
    }

    private void showSettingPrompt(){
        Logger.showToast(mContext, "Please set the setting!");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.log(TAG, " -onCreate");
        StringBuffer callOutgoingSql = new StringBuffer();
        callOutgoingSql.append("create table callOutgoingMojo(");
        callOutgoingSql.append("_id INTEGER primary key autoincrement,");
        // mj_callId is UNIQUE, so a second row with the same call id is rejected rather than
        // stored twice.
        callOutgoingSql.append("mj_callId INTEGER NOT NULL UNIQUE,");
        callOutgoingSql.append("mj_callName TEXT,");
        callOutgoingSql.append("mj_callNumber TEXT,");
        callOutgoingSql.append("mj_callDateLong INTEGER,");
        callOutgoingSql.append("mj_callDMY TEXT,");
        callOutgoingSql.append("mj_callM INTEGER,");
        callOutgoingSql.append("mj_callDurationSec INTEGER,");
        callOutgoingSql.append("mj_callDurationMin INTEGER,");
        callOutgoingSql.append("mj_callNumExcludeStatus INTEGER,");
        callOutgoingSql.append("mj_callExcludeStatus INTEGER)");
        db.execSQL(callOutgoingSql.toString());
        StringBuffer callExcludeSql = new StringBuffer();
        callExcludeSql.append("create table callExcludeMojo(");
        callExcludeSql.append("_id INTEGER primary key autoincrement, ");
        // The UNIQUE constraint on mj_callNumber makes SQLiteDatabase.insert return -1 for a
        // number that is already excluded, which CallExcludeDao.insertNumber reports as false. NOT
        // NULL rejects a row without a number the same way.
        callExcludeSql.append("mj_callNumber TEXT NOT NULL UNIQUE, ");
        callExcludeSql.append("mj_callName TEXT)");
        db.execSQL(callExcludeSql.toString());
        StringBuffer smsSentSql = new StringBuffer();
        smsSentSql.append("create table smsSentMojo(");
        smsSentSql.append("_id INTEGER primary key autoincrement,");
        smsSentSql.append("mj_smsNumber TEXT,");
        smsSentSql.append("mj_smsName TEXT,");
        smsSentSql.append("mj_smsDateLong INTEGER,");
        smsSentSql.append("mj_smsDMY TEXT,");
        smsSentSql.append("mj_smsCount INTEGER,");
        smsSentSql.append("mj_smsExcludeStatus INTEGER)");
        db.execSQL(smsSentSql.toString());
        StringBuffer dataTrafficSql = new StringBuffer();
        dataTrafficSql.append("create table dataTrafficMojo(");
        dataTrafficSql.append("_id INTEGER primary key autoincrement,");
        dataTrafficSql.append("mj_dataDateLong INTEGER,");
        dataTrafficSql.append("mj_dataDMY TEXT,");
        dataTrafficSql.append("mj_dataType INTEGER,");
        dataTrafficSql.append("mj_DataTransmit INTEGER,");
        dataTrafficSql.append("mj_DataReceive INTEGER,");
        dataTrafficSql.append("mj_DataExcludeStatus INTEGER)");
        db.execSQL(dataTrafficSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(TAG, " -onUpgrade" + oldVersion + "  Nw" + newVersion);
        // Preferences are reset before the tables are dropped, so thresholds, totals and sync
        // times start from zero along with the emptied tables.
        UserPrefs.resetAll(mContext);
        showSettingPrompt();
        db.execSQL("DROP TABLE IF EXISTS callOutgoingMojo");
        db.execSQL("DROP TABLE IF EXISTS callExcludeMojo");
        db.execSQL("DROP TABLE IF EXISTS smsSentMojo");
        db.execSQL("DROP TABLE IF EXISTS dataTrafficMojo");
        // Recreating through onCreate keeps a single schema definition, and the tables are empty
        // afterwards.
        onCreate(db);
    }

}
