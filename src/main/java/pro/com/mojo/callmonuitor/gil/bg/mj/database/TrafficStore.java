/*
 * Keeps per-day data-traffic totals in the local SQLite table dataTrafficMojo and answers usage
 * queries over it. A caller constructs the store, calls open to get a writable database from
 * DatabaseHelper, uses the other methods, then calls close. Every other method reads the shared
 * database field, which is null until open runs. saveTraffic either adds a sample to the newest
 * row, when that row is dated after today's midnight, or inserts a new row. The status methods
 * rewrite mj_DataExcludeStatus to 13 or 25, and the total and detail queries count only rows with
 * status 13.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.Span;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.UsageRecord;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

public class TrafficStore {
	
	private static final String TAG = TrafficStore.class.getName();
	
	/**
	 * Null until open is called and again after close; every query and update goes through it.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	/**
	 * Used only to raise the data reload flag after a save.
	 */
	private MojoAppClass app;

	// Traffic table exposed by the older app's content provider
	private static final Uri TRAFFIC_URI = Uri.parse("content://free.l.s.mojo.com.callmonuitor/dataTrafficMojo");

	public TrafficStore(Context context){
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		// The cast requires the application object to be a MojoAppClass; any other application
		// class makes the constructor throw ClassCastException.
		app = (MojoAppClass) this.context.getApplicationContext();
	}

	/**
	 * Must run before any read or write method, since those use database directly.
	 */
	public void open(){
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Removes rows dated strictly before lTime; a row stamped exactly lTime stays.
	 */
	public void deleteBeforeTime(long lTime) {
		Logger.log(TAG, " -deleteBeforeTime");
		database.delete("dataTrafficMojo", "mj_dataDateLong < " + lTime , null);
	}

	/**
	 * Merges one usage sample into the table by looking only at the row with the largest _id and
	 * comparing its date with today's midnight. With midnight at 1,000,000 ms, a newest row dated
	 * 1,200,000 is updated in place, while one dated 900,000 leads to a new row. The reload flag
	 * is set after the cursor closes, whether or not the write succeeded.
	 */
	public void saveTraffic(UsageRecord usageRecord) {
		Cursor cursor = null;
		long l00hr = DateUtils.getTodayStart();
		Logger.log(TAG, "-search: time- " + usageRecord.getDateLong() + " zero hour: " + l00hr);

		try{
			// The subquery picks the newest row by insertion id, not by date.
			String whereClause = "_id = (SELECT MAX(_id) FROM dataTrafficMojo)";

			cursor = database.query("dataTrafficMojo", null, whereClause, null, null, null, null);

			// On an empty table MAX(_id) is NULL, the comparison matches nothing and the count is
			// 0, so the first sample always creates a row.
			if (cursor == null || (cursor.getCount() != 1 ) || !cursor.moveToFirst() ){
				insertData(usageRecord);
			} else {

				UsageRecord latestRecord = new UsageRecord();

				// Only the id, byte counts and date are read back, which is all updateData uses
				// from the old row.
				latestRecord.setId(cursor.getInt(cursor .getColumnIndex("_id")));
				latestRecord.setTransmit(cursor.getLong(cursor .getColumnIndex("mj_DataTransmit")));
				latestRecord.setReceive(cursor.getLong(cursor .getColumnIndex("mj_DataReceive")));
				latestRecord.setDateLong(cursor.getLong(cursor .getColumnIndex("mj_dataDateLong")));

				// Add to the latest row if it belongs to today, otherwise start a new row
				if(l00hr < latestRecord.getDateLong()){
					updateData(latestRecord, usageRecord);
				} else {
					insertData(usageRecord);
				}
				Logger.log(TAG, "-search, cursor.getCount() == 1");
			}
			Logger.log(TAG, "-search, cursor.getCount() = " + cursor.getCount());
		} catch (Exception ex){

		} finally {
			if(cursor != null)
			cursor.close();
		}
		// Flags the data page for a reload, as the call and SMS stores flag theirs.
		app.setDataReloadNeeded(true);
	}


	/**
	 * Adds the new sample's counts to the stored ones and keeps the row's original date, so the
	 * row stays in its day. For example, a stored 500 sent and 1,500 received plus a sample of 100
	 * and 200 gives 600 and 1,700. The exclude status is replaced by the new sample's, and the
	 * date label and type columns keep their stored values. Returns true when the id matched a
	 * row.
	 */
	public boolean updateData(UsageRecord existingRecord, UsageRecord newRecord)
	{
		Logger.log(TAG, " -updateData");


		ContentValues initialValues = new ContentValues();
		initialValues.put("mj_DataTransmit", ((existingRecord.getTransmit() + newRecord.getTransmit())));
		initialValues.put("mj_DataReceive", ((existingRecord.getReceive() + newRecord.getReceive())));

		initialValues.put("mj_DataExcludeStatus", newRecord.getExcludeStatus());
		initialValues.put("mj_dataDateLong", existingRecord.getDateLong());



		String whereClause = "_id= " + existingRecord.getId();
		int nRowAffect = database.update("dataTrafficMojo", initialValues, whereClause, null);

		return  (nRowAffect > 0 );
	}

	/**
	 * Writes a complete new row and derives the mj_dataDMY label from the sample's timestamp.
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertData(UsageRecord usageRecord){

		Logger.log(TAG, " -insertData; Rx" + usageRecord.getReceive() + " Tx" + usageRecord.getTransmit());

		ContentValues initialValues = new ContentValues();
		initialValues.put("mj_dataDateLong", usageRecord.getDateLong());
		initialValues.put("mj_dataDMY", DateUtils.formatDmy(usageRecord.getDateLong()));
		initialValues.put("mj_DataTransmit", usageRecord.getTransmit());
		initialValues.put("mj_DataReceive", usageRecord.getReceive());
		initialValues.put("mj_dataType", usageRecord.getKind());
		initialValues.put("mj_DataExcludeStatus", usageRecord.getExcludeStatus());
		long nRow = database.insert("dataTrafficMojo", null, initialValues);

		Logger.log(TAG, "result: " + nRow);

		return nRow;
	}


	/**
	 * Repeated calls do no harm, because the field is nulled after closing. After close, open must
	 * be called again before any further use.
	 */
	public void close(){
		if(database!=null)
		{
			if(database.isOpen())
				database.close();
			database = null;
		}
		if(dbHelper!=null)
			dbHelper.close();
	}


	/**
	 * Copies every row from the older provider into the local table, reading and writing each
	 * column under the same name. Existing rows are not checked, so each call inserts all source
	 * rows again. All inserts share one transaction.
	 */
	public void copyFromOld() {

		Logger.log(TAG, " -copyFromOld");

		Cursor traffic = null;
		try {

			traffic = context.getContentResolver().query(
					TRAFFIC_URI, null, null,
					null, null);

			// A null or empty result ends the copy with nothing written. The moveToFirst here also
			// positions the cursor for the loop below.
			if (traffic == null || !traffic.moveToFirst() || traffic.getCount() <= 0) {
				Logger.log(TAG, " -copyFromOld cursor empty");
				return;
			}

			Logger.log(TAG, "copyFromOld, size: " + traffic.getCount());

			// Indices are looked up once for all rows; a column the provider lacks gives -1.
			int nIndexDateLong = traffic .getColumnIndex("mj_dataDateLong");
			int nIndexDateDMY = traffic.getColumnIndex("mj_dataDMY");
			int nIndexDataTransmit = traffic.getColumnIndex("mj_DataTransmit");
			int nIndexDataReceive= traffic.getColumnIndex("mj_DataReceive");
			int nIndexDataType = traffic.getColumnIndex("mj_dataType");
			int nIndexDataExStatus = traffic.getColumnIndex("mj_DataExcludeStatus");

			// The transaction starts only after the cursor is known to hold rows, so the early
			// return never leaves one open.
			database.beginTransaction();

			while(!traffic.isAfterLast()) {

				Logger.log(TAG, "copyFromOld, inside  moveToNext");

				long lDateLong = traffic.getLong(nIndexDateLong);
				String lDMY = traffic.getString(nIndexDateDMY);
				// Transmit and receive are read as long, as saveTraffic writes them.
				long lTransmit = traffic.getLong (nIndexDataTransmit);
				long lReceived = traffic.getLong (nIndexDataReceive);
				int lType = traffic.getInt (nIndexDataType);
				int lExStatus = traffic.getInt (nIndexDataExStatus);

				Logger.log(TAG, "copyFromOld, lDateLong: " + lDateLong + " , lDMY: " + lDMY
						+ " , lTransmit: " + lTransmit+ " , lReceived: " + lReceived
						+ " , lType: " + lType+ " , lExStatus: " + lExStatus );

				ContentValues initialValues = new ContentValues();
				initialValues.put("mj_dataDateLong", lDateLong);
				initialValues.put("mj_dataDMY", lDMY);
				initialValues.put("mj_DataTransmit", lTransmit);
				initialValues.put("mj_DataReceive", lReceived);
				initialValues.put("mj_dataType", lType);
				initialValues.put("mj_DataExcludeStatus", lExStatus);

				long nRow = database.insert("dataTrafficMojo", null, initialValues);

				Logger.log(TAG, "copyFromOld, result: " + nRow);
				traffic.moveToNext();
			}

			// The copied rows are committed only when the loop finishes. On an exception, the
			// finally block ends the transaction and the copied rows are rolled back.
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e){
			Logger.logError("copyFromOld ", " " + e.getLocalizedMessage());

		} finally {
			// Covers the exception path, where the endTransaction above was not reached.
			if (database.inTransaction())
				database.endTransaction();
			if(traffic!=null)
				traffic.close();
		}


	}

	/**
	 * Sets status 25 on rows dated before the current plan date, which takes them out of the
	 * status-13 totals. Returns true when any row changed.
	 */
	public boolean resetStatusBeforePlanDate() {
		Logger.log(TAG, " -updateStatusOnPlanDateChange");

		ContentValues values = new ContentValues();
		values.put("mj_DataExcludeStatus"	, 25);
		String whereClause = "mj_dataDateLong < " + DateUtils.getPlanDateMillis(context);
		int nRow = database.update("dataTrafficMojo", values, whereClause, null);
		return (nRow > 0 );
	}


	/**
	 * Sets status 13 on rows dated at or after the plan date, so they become eligible for the
	 * totals and the detail list.
	 */
	public boolean markStatusAfterPlanDate() {
		Logger.log(TAG, " -updateStatusOnPlanDateChange");

		ContentValues values = new ContentValues();
		values.put("mj_DataExcludeStatus"	, 13);
		String whereClause = "mj_dataDateLong >= " + DateUtils.getPlanDateMillis(context);
		int nRow = database.update("dataTrafficMojo", values, whereClause, null);
		return (nRow > 0 );
	}

	/**
	 * Sets status 25 on every row with no date filter. The status-13 queries then return nothing
	 * until rows with status 13 are written again, by saveTraffic or by markStatusAfterPlanDate.
	 */
	public boolean resetStatusOnPlanComplete() {

		Logger.log(TAG, " -updateStatusOnPlanComplete");
		ContentValues values = new ContentValues();
		values.put("mj_DataExcludeStatus"	, 25);
		int nRow = database.update("dataTrafficMojo", values, null, null);

		return (nRow > 0 );
	}


	/**
	 * Lists one entry per counted row since the plan date, newest first. The name is the formatted
	 * date, and the value joins the two parts returned by Logger.formatBytes. Returns null, not an
	 * empty list, when no row matches. Query errors reach the caller, since there is no catch.
	 */
	public ArrayList getDetailsByDate() {

		ArrayList<NameValue> detailsList = null;
		Logger.log(TAG, " -getDataDetailsGByDate");

		Cursor c = null;
		try {
			String selectQuery= "SELECT mj_DataTransmit" + //1
					", mj_DataReceive" +  //2
					", mj_dataDateLong"   //3

					+ " FROM dataTrafficMojo"
					+ " WHERE mj_DataExcludeStatus = 13"
					+ " AND mj_dataDateLong > " + DateUtils.getPlanDateMillis(context)
					+ " ORDER BY mj_dataDateLong DESC";

			c = database.rawQuery(selectQuery, null);

			if ( (c != null)  && (c.moveToFirst()) && (c.getCount() > 0) ) {
				detailsList = new ArrayList<>();
				Logger.log(TAG, " -getDataDetailsGByDate, count: " + c.getCount());


				while (c.isAfterLast() == false)
				{
					NameValue dataObj = new NameValue();
					// Both byte counts are read as long, so a day above 2 GiB does not wrap. For
					// example, 2,000,000,000 + 2,000,000,000 gives 4,000,000,000.
					long lSum = c.getLong(0) + c.getLong(1);
					NameValue dataLabel = Logger.formatBytes(lSum);
					String dateLabel = dataLabel.getName() + dataLabel.getValue();


					dataObj.setName(DateUtils.formatDate(c.getLong(c.getColumnIndex("mj_dataDateLong"))));
					dataObj.setValue(dateLabel);
					detailsList.add(dataObj);
					c.moveToNext();
				}

			}
		}  finally {
			if(c!=null)
				c.close();
		}
		return detailsList;
	}



	/**
	 * This function get the table data-used by the user from the plan Date and witout Exclude entry
	 */
	public long getTotalOnRequest() {

		// An aggregate query without GROUP BY returns one row even when no rows match, so the
		// check below passes in that case too.
		Cursor c = null;
		long lTotal = 0;
		Logger.log(TAG, " -getTotalOnReq");

		long lTransmit = 0;
		long lRecv = 0;

		try {

			String selectQuery="SELECT SUM (mj_DataTransmit" + //1
					"), SUM (mj_DataReceive" +  //2
					") FROM dataTrafficMojo"
					+ " WHERE mj_DataExcludeStatus = 13"
					+ " AND mj_dataDateLong > " + DateUtils.getPlanDateMillis(context);

			c = database.rawQuery(selectQuery, null);

			if ( (c != null)  && (c.moveToFirst()) && (c.getCount() > 0) ) {
				lTransmit = c.getLong(0);
				lRecv = c.getLong(1);
				// Example: 300 bytes sent plus 700 received give a total of 1,000.
				lTotal = lTransmit + lRecv;
			}
		} catch (Exception e){
			Logger.logError(TAG, "Exception: getTotalOnReq");
			// On any query error the method returns the initial 0.
			return lTotal;
		} finally {

			if(c != null)
				c.close();
		}


		Logger.log(TAG, " -getTotalOnReq, transmit: " + lTransmit + ", received: " + lRecv + " ; T: " + (lRecv+lTransmit));
		Logger.log(TAG, " -getTotalOnReq: total: " + lTotal);
		return lTotal;
	}

	/**
	 * Sums both byte columns over status-13 rows dated after today's midnight, and returns 0 when
	 * the query fails.
	 */
	public long getTodayTotal() {
		Cursor c = null;
		long lTotal = 0;
		try {

			Span spanDate = DateUtils.getDateParts(0L);
			// The d/m/y string is used only as a prefix in the log line below.
			String s = spanDate.getDay() + "/" + spanDate.getMonth() + "/" + spanDate.getYear();

			String selectQuery="SELECT SUM (mj_DataTransmit" + //1
					"), SUM (mj_DataReceive" +  //2
					") FROM dataTrafficMojo"

					+ " WHERE mj_DataExcludeStatus = 13"
					+ " AND mj_dataDateLong > " + DateUtils.getTodayStart();

			c = database.rawQuery(selectQuery, null);

			if ((c != null)  && (c.moveToFirst()) && (c.getCount() > 0) ) {
				long lTransmit = c.getLong(0);
				long lRecv = c.getLong(1);
				lTotal = lTransmit + lRecv;

				Logger.log(TAG, " -getTodayData, transmit: " + lTransmit + ", received: " + lRecv + " ; T: " + (lTransmit+lRecv));
				Logger.log(TAG, s + " -getTodayData, query: " + selectQuery + ", Today: " + lTotal + " 00hr: " + DateUtils.getTodayStart());
			}
		} catch (Exception e){
			Logger.logError(TAG, "Exception: getTodayData");
			lTotal = 0;
		} finally{
			if(c != null)
				c.close();
		}
		return lTotal;
	}
}
