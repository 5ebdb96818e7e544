/*
 * Registers one in-memory SQLite database as the content provider for four authorities, so the
 * app's queries through the content resolver read tables that the builder methods call, sms and
 * contact fill. query takes the table name from the URI's last path segment. Phone lookups are the
 * exception: they join contacts and phones on an exact match of the number. Inserts, deletes and
 * updates through the provider change nothing, so the tables change only through the builder
 * methods.
 */
package pro.com.mojo.callmonuitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.SavePlanTask;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side for the tests: the call log, sent SMS and contacts providers and the older
 * app's data provider, kept in an in-memory SQLite database so that the app's selections and sort
 * orders apply. AsyncTasks run their background work at once; idle() then delivers their results.
 */
class Device extends ContentProvider {
    static final long DAY = 86400000L;
    /**
     * Created with a null path, so the database lives in memory and each new Device starts empty.
     */
    final SQLiteDatabase db = SQLiteDatabase.create(null);

    Device() {
        // query uses the last path segment of the URI as the table name, so each table is named
        // for the URI it answers.
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE sent(_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, person TEXT)");
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones(contact_id INTEGER, data1 TEXT)");
        // No builder method fills this table, so a query through that provider finds no rows.
        db.execSQL("CREATE TABLE dataTrafficMojo(mj_dataDateLong INTEGER, mj_dataDMY TEXT, mj_DataTransmit INTEGER, mj_DataReceive INTEGER, mj_dataType INTEGER, mj_DataExcludeStatus INTEGER)");
        // One provider object answers all four authorities.
        for (String authority : new String[]{"call_log", "sms", "com.android.contacts", "free.l.s.mojo.com.callmonuitor"}) {
            ShadowContentResolver.registerProviderInternal(authority, this);
        }
        // With Runnable::run as the executor, doInBackground finishes inside execute(), while
        // onPostExecute is still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static MojoAppClass app() {
        return (MojoAppClass) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task already posted to the paused main looper, such as AsyncTask results and
        // observer callbacks, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day of the month of the given time, as a reset day. */
    static int dayOf(long millis) {
        // Uses the default time zone, as DateUtils does, so the day matches the plan dates the app
        // works out.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** An outgoing call made the given time ago. */
    Device call(String number, String name, long ago, int seconds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        // The date is set against the real clock when the row is inserted, and every call added
        // here has the outgoing type.
        values.put("date", System.currentTimeMillis() - ago);
        values.put("duration", seconds);
        values.put("type", CallLog.Calls.OUTGOING_TYPE);
        db.insert("calls", null, values);
        return this;
    }

    Device sms(int id, String address, long ago) {
        ContentValues values = new ContentValues();
        // The caller chooses the _id, so the tests decide which message ids exist.
        values.put("_id", id);
        values.put("address", address);
        values.put("date", System.currentTimeMillis() - ago);
        db.insert("sent", null, values);
        return this;
    }

    Device contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("has_phone_number", 1);
        // The new contact's row id links its phone row through contact_id. The number is stored as
        // given, dashes included, and a phone lookup matches it exactly.
        long id = db.insert("contacts", null, values);
        values = new ContentValues();
        values.put("contact_id", id);
        values.put("data1", number);
        db.insert("phones", null, values);
        return this;
    }

    /** A plan saved as on the first run: limits, reset day, then SavePlanTask fills the stores from the phone. */
    static void plan(int resetDay, int calls, int sms, int data) {
        UserPrefs.setCyclePeriod(app(), resetDay);
        UserPrefs.setThresholdCalls(app(), calls);
        UserPrefs.setThresholdSms(app(), sms);
        UserPrefs.setThresholdData(app(), data);
        // Empty callback, and a ProgressDialog on the application context. The background work
        // runs inside execute, and idle then delivers the post-execute step.
        new SavePlanTask(app(), result -> { }, false, new ProgressDialog(app())).execute();
        idle();
    }

    static int storedCallMinutes() {
        CallOutgoingDatabase callStore = new CallOutgoingDatabase(app());
        callStore.open();
        try {
            return callStore.getTotalCallDuration();
        } finally {
            callStore.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = uri.getLastPathSegment();
        // The last path segment of a lookup URI is the looked-up number, which is compared as-is
        // with data1.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.rawQuery("SELECT display_name FROM contacts JOIN phones ON contact_id = contacts._id WHERE data1 = ?", new String[]{table});
        }
        // With no sort order given, sent messages come back newest first. The other tables have no
        // ORDER BY, so their row order is left to SQLite.
        return db.query(table, projection, selection, args, null, null, sort == null && table.equals("sent") ? "date DESC" : sort);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null and stores nothing; delete and update below likewise report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
