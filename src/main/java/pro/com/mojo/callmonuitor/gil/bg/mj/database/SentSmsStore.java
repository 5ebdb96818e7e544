/*
 * Keeps a per-number, per-day tally of sent SMS in the smsSentMojo table and answers totals for
 * the current plan period. syncSentList rebuilds the table from the system sent-message provider
 * for the last 30 days, and checkAndInsert adds only the provider's first row when its id is above
 * the stored last id, passing it to insertOrUpdateSms, which either raises an existing day row's
 * count or inserts a new row. The status methods move rows between 13 and 25 around the plan start
 * date, and the sum and detail queries read only status 13 rows dated after that start. open()
 * must run before any other method because each one uses the database field, which is null until
 * then; close() clears that field and closes the helper.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.CallRecord;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.ContactInfo;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.ItemGroup;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.Span;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

// Exclude status 13 marks messages counted in the current plan, 25 marks excluded ones.
public class SentSmsStore
{
	private Context context;
	private DatabaseHelper dbHelper;
	private MojoAppClass appClass;

	private static final String TAG = SentSmsStore.class.getName();
	/**
	 * Set by open() and reset to null by close(); every delete, update and query goes through it.
	 */
	private SQLiteDatabase database;

	/**
	 * The application context is cast to MojoAppClass, so a context whose application is of
	 * another class throws ClassCastException here.
	 */
	public SentSmsStore(Context context)
	{
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		appClass = ((MojoAppClass) this.context.getApplicationContext());
	}

	/**
	 * The cutoff is concatenated into the SQL as a number and compared strictly, so a row dated
	 * exactly at older is kept; the result is the number of rows deleted.
	 */
	public int deleteOlderThan(long older)
	{
		Logger.log(TAG, " -deleteBeforeTime");
		return database.delete("smsSentMojo", "mj_smsDateLong < " + older, null);
	}

	public int deleteAllSmsSent()
	{
		Logger.log(TAG, " -deleteAllSmsSent");
		return database.delete("smsSentMojo", null, null);
	}

	/**
	 * Returns true only when at least one row changed, so an empty table also yields false.
	 */
	public boolean updateStatusBeforePlanDate()
	{
		Logger.log(TAG, " -updateStatusOnPlanDateChange");
		ContentValues values = new ContentValues();
		values.put("mj_smsExcludeStatus", 25);
		return database.update("smsSentMojo", values, "mj_smsDateLong < " + DateUtils.getPlanDateMillis(context), null) > 0;
	}

	/**
	 * The boundary is inclusive here and exclusive in updateStatusBeforePlanDate, so a row dated
	 * exactly at the plan start gets 13.
	 */
	public boolean updateStatusOnPlanDate()
	{
		Logger.log(TAG, " -updateStatusOnPlanDateChange");
		ContentValues values = new ContentValues();
		values.put("mj_smsExcludeStatus", 13);
		return database.update("smsSentMojo", values, "mj_smsDateLong >= " + DateUtils.getPlanDateMillis(context), null) > 0;
	}

	/**
	 * With no where clause, every row becomes 25 regardless of date.
	 */
	public boolean updateStatusOnPlanComplete()
	{
		Logger.log(TAG, " -updateStatusOnPlanComplete");
		ContentValues values = new ContentValues();
		values.put("mj_smsExcludeStatus", 25);
		return database.update("smsSentMojo", values, null, null) > 0;
	}

	public void open()
	{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * getMessage() must hold the date in milliseconds as text; Long.valueOf throws
	 * NumberFormatException otherwise. getName() fills mj_smsNumber and getPhone() fills
	 * mj_smsName. If one row already exists for the number and day with count 2, it becomes 3;
	 * otherwise a row with count 1 and status getType() is inserted. Returns true when a row was
	 * updated or the insert id is positive.
	 */
	public boolean insertOrUpdateSms(CallRecord records)
	{
		Logger.log(TAG, " -insertOrUpdateSms");
		long smsDate = Long.valueOf(records.getMessage());
		String smsDateMY = DateUtils.formatDmy(smsDate);
		boolean status = false;

		// -1 means there is not exactly one matching row, which sends control to the insert
		// branch.
		int msCount = querySmsCount(records.getName(), smsDateMY);

		if (msCount != -1)
		{
			status = updateSmsCount(records.getName(), records.getNote(), msCount + 1);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("mj_smsNumber", records.getName());
			values.put("mj_smsName", records.getPhone());
			values.put("mj_smsDateLong", records.getMessage());
			values.put("mj_smsDMY", records.getNote());
			values.put("mj_smsCount", 1);
			values.put("mj_smsExcludeStatus", records.getType());

			long result = database.insert("smsSentMojo", null, values);
			Logger.log(TAG, "result: " + result);
			status = result > 0;
		}
		return status;
	}

	/**
	 * Sums mj_smsCount over status 13 rows dated strictly after the plan start; returns 0 when the
	 * query throws or the cursor has no first row.
	 */
	public int getTotalSmsOnReq()
	{
		Cursor cursor = null;
		int mSmsTotal = 0;
		Logger.log(TAG, " -getTotalSmsOnReq");
		try
		{
			String mQuery = "SELECT SUM (mj_smsCount) FROM smsSentMojo WHERE mj_smsExcludeStatus = 13 AND mj_smsDateLong > " + DateUtils.getPlanDateMillis(context);
			cursor = database.rawQuery(mQuery, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				mSmsTotal = cursor.getInt(0);
				Logger.log(TAG, " -getTotalSmsOnReq, query: " + mQuery + ", Plan: " + DateUtils.getPlanDateMillis(context));
			}

		}
		catch (Exception ex)
		{
			Logger.logError(TAG, "Exception: getTotalSmsOnReq");
			return mSmsTotal;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		Logger.log(TAG, " -getTotalSmsOnReq: total: " + mSmsTotal);
		return mSmsTotal;
	}

	/**
	 * Same sum as getTotalSmsOnReq but bounded by DateUtils.getTodayStart(); the today string only
	 * feeds the log line.
	 */
	public int getTodaySmsCount()
	{
		Cursor cursor = null;

		int mSmsTotal = 0;
		String mQuery = "";
		try
		{
			Span days = DateUtils.getDateParts(0L);
			String today = days.getDay() + "/" + days.getMonth() + "/" + days.getYear();
			mQuery = "SELECT SUM (mj_smsCount) FROM smsSentMojo WHERE mj_smsExcludeStatus = 13 AND mj_smsDateLong > " + DateUtils.getTodayStart();

			cursor = database.rawQuery(mQuery, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				mSmsTotal = cursor.getInt(0);
				Logger.log(TAG, today + " -getTodaySmsCount, query: " + mQuery + ", Today: " + mSmsTotal + " 00hr: " + DateUtils.getTodayStart());
			}

		}
		catch (Exception ex)
		{
			Logger.logError(TAG, "Exception: getTodaySmsCount");
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mSmsTotal;
	}

	/**
	 * phoneNumber is bound as a LIKE pattern, so % and _ inside it act as SQLite wildcards. Rows
	 * are grouped by day, and each NameValue holds the formatted date and that day's count; the
	 * title is the sum of those counts. With no rows, items stay null and the title is "0". byDate
	 * only chooses the column used for descending order.
	 */
	public ItemGroup getSmsDetails(String phoneNumber, boolean byDate)
	{
		Logger.log(TAG, " -getSmsDetailsOfANumber");
		Cursor cursor = null;
		ArrayList<NameValue> data = null;
		int totalSmsCount = 0;
		ItemGroup mItemGroup = new ItemGroup();

		String groupBy = byDate ? "mj_smsDateLong" : "mj_smsCount";
		String mQuery = "SELECT mj_smsCount, mj_smsDateLong FROM smsSentMojo WHERE mj_smsExcludeStatus = 13 AND mj_smsNumber LIKE ? AND mj_smsDateLong > "
				+ DateUtils.getPlanDateMillis(context) + " GROUP BY mj_smsDMY ORDER BY " + groupBy + " DESC";
		try
		{
			cursor = database.rawQuery(mQuery, new String[] { phoneNumber });
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				data = new ArrayList<>();
				Logger.log(TAG, " -getSmsDetailsOfANumber, count: " + cursor.getCount());
				while (!cursor.isAfterLast())
				{

					NameValue callRecord = new NameValue();
					callRecord.setName(DateUtils.formatDate(cursor.getLong(cursor.getColumnIndex("mj_smsDateLong"))));
					int smsCount = cursor.getInt(cursor.getColumnIndex("mj_smsCount"));
					totalSmsCount += smsCount;
					callRecord.setValue(String.valueOf(smsCount));
					data.add(callRecord);
					cursor.moveToNext();
				}
			}
			mItemGroup.setItems(data);

			mItemGroup.setTitle(String.valueOf(totalSmsCount));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mItemGroup;
	}

	/**
	 * Returns null rather than an empty list when no row matches. The per-number sum is stored in
	 * the ContactInfo email field as text, and names that are null or "unknown" are looked up
	 * through Logger.getContactName.
	 */
	public ArrayList getSmsDetailsGroupedByNumber()
	{
		Logger.log(TAG, " -getSmsDetailsGByNumber");
		Cursor cursor = null;
		ArrayList<ContactInfo> mContactInfoList = null;

		String mQuery = "SELECT mj_smsName, mj_smsNumber, SUM (mj_smsCount) AS SMS_SUM FROM smsSentMojo WHERE mj_smsExcludeStatus = 13 AND mj_smsDateLong > "
				+ DateUtils.getPlanDateMillis(context) + " GROUP BY mj_smsNumber ORDER BY SMS_SUM DESC";
		try
		{
			cursor = database.rawQuery(mQuery, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				mContactInfoList = new ArrayList<>();
				Logger.log(TAG, " -getSmsDetailsGByNumber, count: " + cursor.getCount());
				while (!cursor.isAfterLast())
				{
					ContactInfo mContactInfo = new ContactInfo();
					String contactName = cursor.getString(cursor.getColumnIndex("mj_smsName"));
					String contactNumber = cursor.getString(cursor.getColumnIndex("mj_smsNumber"));
					if (contactName == null || contactName.equalsIgnoreCase("unknown"))
					{
						contactName = Logger.getContactName(context, contactNumber);
					}
					mContactInfo.setName(contactName);
					mContactInfo.setPhone(contactNumber);
					mContactInfo.setEmail(String.valueOf(cursor.getInt(cursor.getColumnIndex("SMS_SUM"))));
					mContactInfoList.add(mContactInfo);
					cursor.moveToNext();
				}
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mContactInfoList;
	}

	/**
	 * Exactly one matching row is required: zero rows, two rows for the same number and day, or an
	 * exception all give -1.
	 */
	private int querySmsCount(String pName, String pDateMY)
	{
		Cursor cursor = null;
		int mSmsCount = -1;
		try
		{
			cursor = database.query("smsSentMojo", null, "mj_smsNumber = ? AND mj_smsDMY = ?", new String[] { pName, pDateMY },
					null, null, null);

			if (cursor != null && cursor.getCount() == 1)
			{
				if (cursor.moveToFirst())
				{
					mSmsCount = cursor.getInt(cursor.getColumnIndex("mj_smsCount"));
					return mSmsCount;
				}
			}

		}
		catch (Exception ex)
		{
			Logger.logError("search", "" + ex.getLocalizedMessage());
			return -1;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return -1;
	}

	/**
	 * Updates every row keyed by this number and day string; returns true if at least one row
	 * changed.
	 */
	private boolean updateSmsCount(String pName, String pDateMY, int pCount)
	{
		Logger.log(TAG, " -updateSmsCount, pCount " + pCount + " pNumber: " + pName);
		boolean status = false;
		ContentValues values = new ContentValues();
		values.put("mj_smsCount", pCount);
		if (database.update("smsSentMojo", values, "mj_smsNumber = ? AND mj_smsDMY= ?", new String[] { pName, pDateMY }) > 0)
		{
			status = true;
			Logger.log(TAG, " -updateSmsCount, true");
		}
		return status;
	}

	/**
	 * Returns false on any exception and true otherwise, including when the provider returns no
	 * rows.
	 */
	public boolean syncSentList()
	{
		Logger.log(TAG, " -syncSentList");
		Cursor cursor = null;
		Uri mSmsQueryUri = Uri.parse("content://sms/sent");

		try
		{
			cursor = context.getContentResolver().query(mSmsQueryUri, null, null, null, null);
			int count = 0, planCount = 0, columnId = 0;

			// The table is cleared only when the provider returned at least one message, so an
			// empty or null result leaves the stored rows untouched.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{

				deleteAllSmsSent();
				Logger.log(TAG, "before30days " + cursor.getCount());

				// The first row's _id is saved as the last sent id, which checkAndInsert later
				// compares against the provider's first row.
				columnId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				Logger.log(TAG, "First columnId " + columnId);
				UserPrefs.setLastSentId(context, columnId);

				// All inserts and updates of the loop run in one transaction;
				// setTransactionSuccessful is reached only if no row throws.
				database.beginTransaction();

				while (!cursor.isAfterLast())
				{
					CallRecord record = new CallRecord();

					columnId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					record.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("date")));
					record.setName(Logger.normalizeNumber(cursor.getString(cursor.getColumnIndexOrThrow("address"))));
					String name = cursor.getString(cursor.getColumnIndexOrThrow("person"));
					if (name == null || name.equalsIgnoreCase("unknown"))
					{
						name = Logger.getContactName(context, record.getName());
					}
					record.setPhone(name);

					// Only messages from the last 30 days are stored
					long before30days = DateUtils.getThirtyDaysAgoMillis();
					// A message is kept only when it is strictly newer than the 30-day cutoff,
					// which is recomputed for every row.
					long smsDate = Long.valueOf(record.getMessage());
					if (before30days < smsDate)
					{
						if (record.getName() == null || record.getName().length() <= 0)
						{
							record.setName("Unknown");
						}
						count += 1;
						long planDateMillis = DateUtils.getPlanDateMillis(context);

						record.setNote(DateUtils.formatDmy(smsDate));
						Logger.log(TAG, "before30days " + before30days + "smsDate " + smsDate + " planDateMillis: " + planDateMillis);
						Logger.log(TAG, count + ":" + "   smsDateMY " + record.getNote() + " columnId: " + columnId);

						int msCount = querySmsCount(record.getName(), DateUtils.formatDmy(smsDate));
						// The update path keeps the status of the row already stored, so only the
						// first message of a number's day decides whether that row is 13 or 25.
						if (msCount != -1 && msCount > 0)
						{
							updateSmsCount(record.getName(), record.getNote(), msCount + 1);
							if (planDateMillis < smsDate)
							{
								planCount += 1;
							}
						}
						else
						{
							ContentValues values = new ContentValues();
							values.put("mj_smsNumber", record.getName());
							values.put("mj_smsName", record.getPhone());
							values.put("mj_smsDateLong", record.getMessage());
							values.put("mj_smsDMY", record.getNote());
							values.put("mj_smsCount", 1);
							// The comparison is strict: a message dated exactly at the plan start
							// is stored with 25.
							if (planDateMillis < smsDate)
							{
								values.put("mj_smsExcludeStatus", 13);
								planCount += 1;
							}
							else
							{
								values.put("mj_smsExcludeStatus", 25);
							}
							database.insert("smsSentMojo", null, values);
						}

					}
					cursor.moveToNext();
				}
				Logger.log(TAG, "Last columnId " + columnId);
				Logger.log(TAG, "syncSentList, count: " + planCount);
				database.setTransactionSuccessful();
				database.endTransaction();
			}

		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			// A failed row leaves the transaction open; ending it here rolls the loop back and
			// releases the lock.
			if (database.inTransaction())
			{
				database.endTransaction();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Looks only at the provider's first row. With a stored last id of 120 and a first row id of
	 * 121, the message is processed and 121 is stored; a second call with the same row returns
	 * false.
	 */
	public boolean checkAndInsert()
	{
		Logger.log(TAG, " -checkAndInsert");
		Cursor cursor = null;
		Uri mSmsQueryUri = Uri.parse("content://sms/sent");
		boolean insertionStatus = false;

		try
		{
			cursor = context.getContentResolver().query(mSmsQueryUri, null, null, null, null);
			CallRecord record = new CallRecord();
			if (cursor != null)
			{
				int callId = 0;
				if (cursor.moveToFirst())
				{
					callId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				}
				if (callId == 0 || callId == -1 || UserPrefs.getLastSentId(context) >= callId)
				{
					return false;
				}
				// The id is stored first, so a later provider change does not count this SMS again.
				UserPrefs.setLastSentId(context, callId);
				// Flags the application so its cached SMS data is reloaded after this change.
				appClass.setSmsReloadNeeded(true);

				record.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("date")));
				// Spaces are removed from the address here, whereas syncSentList passes addresses
				// through Logger.normalizeNumber.
				record.setName(cursor.getString(cursor.getColumnIndexOrThrow("address")).replace(" ", ""));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("person"));

				if (name == null)
				{
					name = "Unknown";
				}

				record.setPhone(name);

				long smsDate = Long.valueOf(record.getMessage());

				if (record.getName() == null || record.getName().length() <= 0)
				{
					record.setName("Unknown");
				}
				record.setNote(DateUtils.formatDmy(smsDate));
				// The exclude status comes from Logger.getExcludeStatus for this date and reaches
				// the table only if insertOrUpdateSms inserts a new row.
				record.setType(Logger.getExcludeStatus(context, smsDate));

				Logger.log(TAG, "smsDate " + smsDate + ", smsDateMY " + record.getNote());
				insertionStatus = insertOrUpdateSms(record);

			}

		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return insertionStatus;
	}

	/**
	 * Can be called twice, since the database field is nulled after closing; open() must be called
	 * again before further use.
	 */
	public void close()
	{
		if (database != null)
		{
			if (database.isOpen())
			{
				database.close();
			}
			database = null;
		}
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}

}
