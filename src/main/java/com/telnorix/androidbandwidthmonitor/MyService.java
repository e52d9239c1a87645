/*
 * Samples the device's cumulative traffic counters each time the service is created and folds them
 * into two SQLite tables: per-app rows keyed by app name and date, and per-device rows keyed by
 * date, each split into four six-hour buckets chosen by the current hour. For each table a lookup
 * method first loads today's stored bucket values into shared float fields. The caller then
 * overwrites those fields with differences against the live counters, and inserts a row when none
 * exists or updates the current bucket when a difference is positive. onCreate sets the date, week
 * and weekday keys, writes device rows, then app rows, and only then runs the month-start purge,
 * which keeps today's rows. A screen on/off receiver is registered in onCreate and unregistered in
 * onDestroy, and two helpers post or cancel an ongoing notification.
 */
package com.telnorix.androidbandwidthmonitor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.IBinder;
import android.text.format.DateFormat;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements Constants so APP_PREF_NAME and PREF_TOTAL_INTERNET_CUT_TIME can be used without
 * qualification.
 */
public class MyService extends Service implements Constants{

	/**
	 * Static, so the handle assigned in onCreate is shared by every instance;
	 * deleteAllRecordsFromDB needs onCreate to have set it first.
	 */
	static SharedPreferences sharedPreferences;
	EventDataSQLHelper eventsData;
	Cursor cursor; 


	/**
	 * Per-app download buckets. appExist fills them with one app's stored values for today, then
	 * getInstalledAppsFromDevice replaces them with chained differences, so what they hold depends
	 * on where in that sequence they are read. They are filled from TrafficStats.getUidRxBytes.
	 */
	float _0to6WIFIDOWNLOAD = 0;
	float _6to12WIFIDOWNLOAD = 0;
	float _12to18WIFIDOWNLOAD = 0; 
	float _18to24WIFIDOWNLOAD = 0;

	/**
	 * Upload counterparts of the buckets above, filled the same way from
	 * TrafficStats.getUidTxBytes.
	 */
	float _0to6WIFIUPLOAD = 0;
	float _6to12WIFIUPLOAD = 0;
	float _12to18WIFIUPLOAD = 0;
	float _18to24WIFIUPLOAD = 0; 

	/**
	 * Device buckets: recordExist loads them from today's row and converts them to differences in
	 * place, and insertUpdateDailyDeviceRecords then reads them.
	 */
	float _0to6WIFIDOWNLOADDDEVICE = 0;
	float _6to12WIFIDOWNLOADDEVICE = 0;
	float _12to18WIFIDOWNLOADDEVICE = 0; 
	float _18to24WIFIDOWNLOADDEVICE = 0;

	float _0to6WIFIUPLOADDEVICE = 0;
	float _6to12WIFIUPLOADDEVICE = 0;
	float _12to18WIFIUPLOADDEVICE = 0;
	float _18to24WIFIUPLOADDEVICE = 0; 

	float _0to6MOBILEDOWNLOADDEVICE = 0;
	float _6to12MOBILEDOWNLOADDEVICE = 0;
	float _12to18MOBILEDOWNLOADDEVICE = 0; 
	float _18to24MOBILEDOWNLOADDEVICE = 0;

	float _0to6MOBILEUPLOADDEVICE = 0;
	float _6to12MOBILEUPLOADDEVICE = 0;
	float _12to18MOBILEUPLOADDEVICE = 0;
	float _18to24MOBILEUPLOADDEVICE = 0; 

	/**
	 * uidFromDB, appNameFromDB, weekFromDB and dateFromDB hold the last row appExist read and feed
	 * its match test.
	 */
	float uidFromDB = 0;
	int yearFromDB = 0;
	int weekFromDB = 0;
	int dayFromDb = 0;
	/**
	 * currentWeek, str_date and today are written into every new row and compared by appExist;
	 * onCreate sets them before any database call.
	 */
	int currentWeek = 0;
	String appNameFromDB = "";
	String dateFromDB = "";
	String str_date = "";
	String monthStart = "";
	String today = "";

	/**
	 * Kept so onDestroy unregisters the same receiver instance that onCreate registered.
	 */
	BroadcastReceiver mReceiver;

	/**
	 * Returns null, so clients cannot bind; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("WorldWriteableFiles")
	@SuppressWarnings("deprecation")
	public void onCreate() {		
		// Must be set before deleteAllRecordsFromDB, which writes to these preferences at month
		// start.
		sharedPreferences = getSharedPreferences(
				APP_PREF_NAME, Context.MODE_PRIVATE);
		eventsData = new EventDataSQLHelper(this);
		// enableNotification and disableNotification dereference this, so they depend on onCreate
		// having run.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// One Date supplies every key below, so date, weekday and week all describe the same
		// instant.
		Date date = new Date();
		// The stored date combines a year, a month abbreviation and a day, with the month name from
		// the device locale. monthStart is the English month abbreviation plus a two-digit day,
		// compared against the month table.
		str_date = android.text.format.DateFormat.format("yyyyMMMdd", date).toString();
		monthStart = new SimpleDateFormat("MMMdd", Locale.US).format(date);

		// Weekday abbreviation in the default locale, stored in dayofweek and compared
		// case-insensitively by appExist.
		SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
		today = outFormat.format(date);

		// WEEK_OF_MONTH follows the default calendar's first day of week; it is stored in week and
		// compared in appExist.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		currentWeek = cal.get(Calendar.WEEK_OF_MONTH);

		// Device rows first, then app rows, then the purge. The purge keeps only rows dated
		// str_date, so the rows just written or updated survive it.
		insertUpdateDailyDeviceRecords();
		getInstalledAppsFromDevice(this);
		deleteAllRecordsFromDB(str_date);


		// Screen on and off broadcasts reach only receivers registered at runtime, as here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenOnOffReceiver();
		registerReceiver(mReceiver, filter);
	}


	public void onDestroy() {
		// Pairs with registerReceiver in onCreate, which always runs before onDestroy.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Empty: sampling happens only in onCreate, so further start requests to an already running
	 * service record nothing new.
	 */
	@Override
	public void onStart(Intent intent, int startid) {


	}

	/**
	 * A match with monthStart means today is the first of a month: "Mar01" equals the third entry,
	 * while "Mar02" matches none.
	 */
	String[] month = {"Jan01","Feb01","Mar01"
			,"Apr01","May01","Jun01"
			,"Jul01","Aug01","Sep01"
			,"Oct01","Nov01","Dec01"
	};

	// On the first day of a month, drops all records not from the given date and resets the cut time
	private void deleteAllRecordsFromDB(String date) {
		for (int i = 0; i < month.length; i++) {
			if (month[i].equalsIgnoreCase(monthStart)) {
				// In both tables, rows dated exactly today are kept and every other row is
				// deleted. Because onCreate writes today's rows before this call, the month's
				// first samples survive.
				String deleteString = "date != '" + date + "'";
				SQLiteDatabase db = eventsData.getWritableDatabase();
				db.delete("UtilizationByApplication", deleteString, null);
				db.delete("UtilizationByDevices", deleteString, null);
				db.close();

				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Starts the stored cut-time total again from zero; commit writes synchronously.
				editor.putLong(PREF_TOTAL_INTERNET_CUT_TIME, 0);
				editor.commit();
			}
		}
	}
	
	/**
	 * For each app with INTERNET permission and reported per-UID counters, picks the bucket for
	 * the current hour and inserts or updates that app's row for today.
	 */
	private void getInstalledAppsFromDevice(Context context) {

		final PackageManager packageManager = context.getPackageManager();
		// Read once, so the four hour tests below select exactly one bucket for the whole loop.
		Date date = new Date();

		List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {


			// Apps without network permission are skipped before any counter or database work.
			if (packageManager.checkPermission(
					android.Manifest.permission.INTERNET,
					packageInfo.packageName) != PackageManager.PERMISSION_GRANTED) {

				continue;
			}

			int uid = packageInfo.uid;
			// Skips UIDs whose counters the platform does not report, which TrafficStats signals
			// with UNSUPPORTED.
			if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED
					|| TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED)

				continue;

			// appExist loads this app's stored bucket values for today into the bucket fields as a
			// side effect, so it must run before the subtractions below. With no row today they are 0.
			if (!appExist(uid, packageInfo.loadLabel(context.getPackageManager()).toString())) {
				
				// Each bucket becomes the live counter minus the earlier buckets as already
				// updated, plus its own stored value. Example with a stored row of 100, 0, 0, 0
				// and a counter of 250: this line gives 250 - 100 = 150 and the next gives 250 -
				// (150 + 0) = 100.
				_0to6WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - _0to6WIFIDOWNLOAD;
				_6to12WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD);
				_12to18WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD + _12to18WIFIDOWNLOAD);
				_18to24WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD + _12to18WIFIDOWNLOAD + _18to24WIFIDOWNLOAD);
				
				
				_0to6WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - _0to6WIFIUPLOAD;
				_6to12WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD);
				_12to18WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD + _12to18WIFIUPLOAD);
				_18to24WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD + _12to18WIFIUPLOAD + _18to24WIFIUPLOAD);
				
				// Only the current hour's bucket is written, and only when its download or upload
				// difference is positive; zero or negative differences leave the table untouched.
				if (date.getHours() >= 0
						&& date.getHours() < 6) {
					if ((_0to6WIFIDOWNLOAD > 0) || (_0to6WIFIUPLOAD > 0)
							) {
						 // Inserts a new row keyed by uid, label, str_date, week and weekday,
						 // holding this bucket's pair.
						 addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD", "_0TO6MOBILEUPLOAD", 
								 	_0to6WIFIDOWNLOAD, _0to6WIFIUPLOAD, 0, 0);
					}
				}

				if (date.getHours() >= 6
						&& date.getHours() < 12) {
					if ((_6to12WIFIDOWNLOAD > 0) || (_6to12WIFIUPLOAD > 0)
							 ) {
						  addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD", "_6to12MOBILEUPLOAD", 
								 	_6to12WIFIDOWNLOAD, _6to12WIFIUPLOAD, 0, 0);
					}
				}

				if (date.getHours() >= 12
						&& date.getHours() < 18) {
					if ((_12to18WIFIDOWNLOAD > 0) || (_12to18WIFIUPLOAD > 0)
							 ){
						addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD", "_12to18MOBILEUPLOAD", 
								 	_12to18WIFIDOWNLOAD, _12to18WIFIUPLOAD, 0, 0);
						
					}
				}

				if (date.getHours() >= 18
						&& date.getHours() < 24) {
					if ((_18to24WIFIDOWNLOAD > 0) || (_18to24WIFIUPLOAD > 0)
							 ) {
						 addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD", "_18to24MOBILEUPLOAD", 
								 	_18to24WIFIDOWNLOAD, _18to24WIFIUPLOAD, 0, 0);
					}
				}
				
			}else 
			{
				
				// Same chained differences as in the branch above; here the subtracted values are
				// the app's stored row for today.
				_0to6WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - _0to6WIFIDOWNLOAD;
				_6to12WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD);
				_12to18WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD + _12to18WIFIDOWNLOAD);
				_18to24WIFIDOWNLOAD = TrafficStats.getUidRxBytes(uid) - (_0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD + _12to18WIFIDOWNLOAD + _18to24WIFIDOWNLOAD);
				
				
				_0to6WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - _0to6WIFIUPLOAD;
				_6to12WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD);
				_12to18WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD + _12to18WIFIUPLOAD);
				_18to24WIFIUPLOAD = TrafficStats.getUidTxBytes(uid) - (_0to6WIFIUPLOAD + _6to12WIFIUPLOAD + _12to18WIFIUPLOAD + _18to24WIFIUPLOAD);
				
				if (date.getHours() >= 0
						&& date.getHours() < 6) {
					if ((_0to6WIFIDOWNLOAD > 0) || (_0to6WIFIUPLOAD > 0)
							) {
						 // Updates the existing row; updateEvent also writes the mobile pair, here
						 // as zeros.
						 updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD", "_0TO6MOBILEUPLOAD", 
								 	_0to6WIFIDOWNLOAD, _0to6WIFIUPLOAD, 0, 0);
					}
				}

				if (date.getHours() >= 6
						&& date.getHours() < 12) {
					if ((_6to12WIFIDOWNLOAD > 0) || (_6to12WIFIUPLOAD > 0)
							 ) {
						 updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD", "_6to12MOBILEUPLOAD", 
								 	_6to12WIFIDOWNLOAD, _6to12WIFIUPLOAD, 0, 0);
					}
				}

				if (date.getHours() >= 12
						&& date.getHours() < 18) {
					if ((_12to18WIFIDOWNLOAD > 0) || (_12to18WIFIUPLOAD > 0)
							 ){
						updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD", "_12to18MOBILEUPLOAD", 
								 	_12to18WIFIDOWNLOAD, _12to18WIFIUPLOAD, 0, 0);
					}
				}

				if (date.getHours() >= 18
						&& date.getHours() < 24) {
					if ((_18to24WIFIDOWNLOAD > 0) || (_18to24WIFIUPLOAD > 0)
							 ) {
						 updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),
								 	"_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD", "_18to24MOBILEUPLOAD", 
								 	_18to24WIFIDOWNLOAD, _18to24WIFIUPLOAD, 0, 0);
					}
				}}
		}		
	}

	/**
	 * Opens the database, inserts one row and closes it on each call; bucket columns the caller
	 * does not name are left unset by this insert.
	 */
	private void addEvent(int uid, String appName, String columnWifiDownload,
						String columnWifiUpload, String columnMobileDownload, String columnMobileUpload, 
						float wifiDownload, float wifiUpload, float mobileDownload, float mobileUpload) { 
		SQLiteDatabase db = eventsData.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("uid", uid);
		values.put("appname", appName);
		values.put("date", str_date);
		values.put("week", currentWeek);
		values.put("dayofweek", today);
		values.put(columnWifiDownload, wifiDownload);
		values.put(columnWifiUpload, wifiUpload);

        
		db.insert("UtilizationByApplication", null, values);
		db.close();
	}
	/**
	 * Writes uid, appname and the four named bucket columns on the row matching this name and
	 * today's date; other buckets keep their stored values.
	 */
	private void updateEvent(int uid, String appName, String columnWifiDownload,
			String columnWifiUpload, String columnMobileDownload, String columnMobileUpload, 
			float wifiDownload, float wifiUpload, float mobileDownload, float mobileUpload) { 
		SQLiteDatabase db = eventsData.getWritableDatabase();
		ContentValues values = new ContentValues();
		String updateString = "appname = ? AND date = ?";
		
		values.put("uid", uid);
		values.put("appname", appName);
		values.put(columnWifiDownload, wifiDownload);
		values.put(columnWifiUpload, wifiUpload);
		values.put(columnMobileDownload, mobileDownload);
		values.put(columnMobileUpload, mobileUpload);
		
		// Only the app's row for today receives these values.
		db.update("UtilizationByApplication", values, updateString, new String[] { appName, str_date });		
		db.close();
	}

	/**
	 * Returns true when the last row read for this name and today's date also matches uid, week
	 * and weekday. As a side effect the bucket fields end up holding that last row's stored
	 * values, or zero when no row exists.
	 */
	public boolean appExist(int uid, String appName) {
		boolean rowExistflag = false;

		String selectQuery = "SELECT * FROM "
				+ "UtilizationByApplication" + " WHERE appname = ? AND date = ?;";

		// No values of another app or another day are left for the caller to subtract.
		_0to6WIFIDOWNLOAD = _6to12WIFIDOWNLOAD = _12to18WIFIDOWNLOAD = _18to24WIFIDOWNLOAD = 0;
		_0to6WIFIUPLOAD = _6to12WIFIUPLOAD = _12to18WIFIUPLOAD = _18to24WIFIUPLOAD = 0;
		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { appName, str_date });


		// Columns are read by position, so this depends on the table's column order: 1 uid, 2
		// appname, 3 week, 4 date, 5 dayofweek, 6 to 9 download buckets, 10 to 13 upload buckets.
		while (cursor.moveToNext()) {
			uidFromDB = cursor.getLong(1);
			appNameFromDB = cursor.getString(2);
			weekFromDB = cursor.getInt(3);
			dateFromDB = cursor.getString(4);
			String day = cursor.getString(5);
			_0to6WIFIDOWNLOAD = cursor.getLong(6);
			_6to12WIFIDOWNLOAD = cursor.getLong(7);
			_12to18WIFIDOWNLOAD = cursor.getLong(8);
			_18to24WIFIDOWNLOAD = cursor.getLong(9);
			_0to6WIFIUPLOAD = cursor.getLong(10);
			_6to12WIFIUPLOAD = cursor.getLong(11);
			_12to18WIFIUPLOAD = cursor.getLong(12);
			_18to24WIFIUPLOAD = cursor.getLong(13);					

			// The flag is overwritten on every row, so with several rows only the last one
			// decides.
			if (appNameFromDB.equals(appName) && uidFromDB == uid && dateFromDB.equals(str_date) && weekFromDB == currentWeek && day.equalsIgnoreCase(today)) {
				rowExistflag = true;
			} else {
				rowExistflag = false;
			}
		}
		cursor.close();
		db.close();
		return rowExistflag;
	}

	/**
	 * Loads today's device row and turns each bucket into its difference against the live counters
	 * in place. With no row the loop never runs, the device fields keep their earlier values and
	 * the result is false.
	 */
	public boolean recordExist(String currentDate) {
		boolean rowExistflag = false;
		String selectQuery = "SELECT * FROM "
				+ "UtilizationByDevices" +""+" WHERE date = '"+currentDate +"';";
		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);


		while (cursor.moveToNext()) {

			String date = cursor.getString(2);


			// Columns 4 to 19 are read by position as four groups of four buckets: WiFi download,
			// WiFi upload, mobile download, mobile upload.
			_0to6WIFIDOWNLOADDDEVICE = cursor.getLong(4);
			_6to12WIFIDOWNLOADDEVICE = cursor.getLong(5);
			_12to18WIFIDOWNLOADDEVICE = cursor.getLong(6);
			_18to24WIFIDOWNLOADDEVICE = cursor.getLong(7);

			_0to6WIFIUPLOADDEVICE = cursor.getLong(8);
			_6to12WIFIUPLOADDEVICE = cursor.getLong(9);
			_12to18WIFIUPLOADDEVICE = cursor.getLong(10);
			_18to24WIFIUPLOADDEVICE = cursor.getLong(11);

			_0to6MOBILEDOWNLOADDEVICE = cursor.getLong(12);
			_6to12MOBILEDOWNLOADDEVICE = cursor.getLong(13);
			_12to18MOBILEDOWNLOADDEVICE = cursor.getLong(14);
			_18to24MOBILEDOWNLOADDEVICE = cursor.getLong(15);

			_0to6MOBILEUPLOADDEVICE = cursor.getLong(16);
			_6to12MOBILEUPLOADDEVICE = cursor.getLong(17);
			_12to18MOBILEUPLOADDEVICE = cursor.getLong(18);
			_18to24MOBILEUPLOADDEVICE = cursor.getLong(19);
			
			// Same chained delta as the per-app code, but the WIFI device buckets come from the
			// total counters, which cover all interfaces, less the mobile-only counters that the
			// MOBILE buckets use.
			_0to6WIFIDOWNLOADDDEVICE = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) - _0to6WIFIDOWNLOADDDEVICE;
			// Example: with total received 5000, mobile received 3000 and a stored 0-6 value of
			// 1000, the line above leaves 2000 - 1000 = 1000. This line subtracts that 1000 plus
			// the stored 6-12 value from 2000.
			_6to12WIFIDOWNLOADDEVICE = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) - (_0to6WIFIDOWNLOADDDEVICE + _6to12WIFIDOWNLOADDEVICE);
			_12to18WIFIDOWNLOADDEVICE = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) - (_0to6WIFIDOWNLOADDDEVICE + _6to12WIFIDOWNLOADDEVICE + _12to18WIFIDOWNLOADDEVICE);
			_18to24WIFIDOWNLOADDEVICE = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) - (_0to6WIFIDOWNLOADDDEVICE + _6to12WIFIDOWNLOADDEVICE + _12to18WIFIDOWNLOADDEVICE + _18to24WIFIDOWNLOADDEVICE);
			
			_0to6WIFIUPLOADDEVICE = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - _0to6WIFIUPLOADDEVICE;
			_6to12WIFIUPLOADDEVICE = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - (_0to6WIFIUPLOADDEVICE + _6to12WIFIUPLOADDEVICE);
			_12to18WIFIUPLOADDEVICE = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - (_0to6WIFIUPLOADDEVICE + _6to12WIFIUPLOADDEVICE + _12to18WIFIUPLOADDEVICE);
			_18to24WIFIUPLOADDEVICE = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - (_0to6WIFIUPLOADDEVICE + _6to12WIFIUPLOADDEVICE + _12to18WIFIUPLOADDEVICE + _18to24WIFIUPLOADDEVICE);
			
			
			// Mobile buckets use the mobile counters directly, with the same chaining.
			_0to6MOBILEDOWNLOADDEVICE = TrafficStats.getMobileRxBytes() - _0to6MOBILEDOWNLOADDEVICE;
			_6to12MOBILEDOWNLOADDEVICE = TrafficStats.getMobileRxBytes() - (_0to6MOBILEDOWNLOADDEVICE + _6to12MOBILEDOWNLOADDEVICE);
			_12to18MOBILEDOWNLOADDEVICE = TrafficStats.getMobileRxBytes() - (_0to6MOBILEDOWNLOADDEVICE + _6to12MOBILEDOWNLOADDEVICE + _12to18MOBILEDOWNLOADDEVICE);
			_18to24MOBILEDOWNLOADDEVICE = TrafficStats.getMobileRxBytes() - (_0to6MOBILEDOWNLOADDEVICE + _6to12MOBILEDOWNLOADDEVICE + _12to18MOBILEDOWNLOADDEVICE + _18to24MOBILEDOWNLOADDEVICE);
			
			_0to6MOBILEUPLOADDEVICE = TrafficStats.getMobileTxBytes() - _0to6MOBILEUPLOADDEVICE;
			_6to12MOBILEUPLOADDEVICE = TrafficStats.getMobileTxBytes() - (_0to6MOBILEUPLOADDEVICE + _6to12MOBILEUPLOADDEVICE);
			_12to18MOBILEUPLOADDEVICE = TrafficStats.getMobileTxBytes() - (_0to6MOBILEUPLOADDEVICE + _6to12MOBILEUPLOADDEVICE + _12to18MOBILEUPLOADDEVICE);
			_18to24MOBILEUPLOADDEVICE = TrafficStats.getMobileTxBytes() - (_0to6MOBILEUPLOADDEVICE + _6to12MOBILEUPLOADDEVICE + _12to18MOBILEUPLOADDEVICE + _18to24MOBILEUPLOADDEVICE);

			// As in appExist, the last row read decides the flag.
			if (date.equals(currentDate)) {
				rowExistflag = true;
			} else {
				rowExistflag = false;
			}
		}
		cursor.close();
		db.close();
		return rowExistflag;
	}


	/**
	 * Sets the four named columns on every device row dated today, using the differences
	 * recordExist computed.
	 */
	private void updateDeviceTable(String columnWifiDownload,
			String columnWifiUpload, String columnMobileDownload, String columnMobileUpload, 
			float wifiDownload, float wifiUpload, float mobileDownload, float mobileUpload) {
		String updateString = "date = '"+str_date+"'";
		SQLiteDatabase db = eventsData.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(columnWifiDownload, wifiDownload);
		values.put(columnWifiUpload, wifiUpload);
		values.put(columnMobileDownload, mobileDownload);
		values.put(columnMobileUpload, mobileUpload);
		
		db.update("UtilizationByDevices", values, updateString, null);		
		db.close();

	}

	/**
	 * Inserts the day's first device row with the counters as passed, which are running totals
	 * since boot rather than differences; the other buckets are left unset.
	 */
	private void addInDeviceTable(String columnWifiDownload,
			String columnWifiUpload, String columnMobileDownload, String columnMobileUpload, 
			long wifiDownload, long wifiUpload, long mobileDownload, long mobileUpload) {
		SQLiteDatabase db = eventsData.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("date", str_date);
		values.put("week", currentWeek);
		values.put("dayofweek", today);
		values.put(columnWifiDownload, wifiDownload);
		values.put(columnWifiUpload, wifiUpload);
		values.put(columnMobileDownload, mobileDownload);
		values.put(columnMobileUpload, mobileUpload);

        
		db.insert("UtilizationByDevices", null, values);
		db.close();

	}

	
	
	/**
	 * For the current hour's bucket, inserts today's device row when recordExist finds none.
	 * Otherwise it updates that bucket if any of its four differences is positive.
	 */
	void insertUpdateDailyDeviceRecords() {

		Date date = new Date();
		if (date.getHours() >= 0
				&& date.getHours() < 6) {

			// recordExist must run before the else branch reads the bucket fields, since it is
			// what turns them into today's differences.
			if (!recordExist(str_date)) {
				
				
				// WiFi values are total minus mobile, which is how recordExist derives the WiFi
				// buckets.
				addInDeviceTable("_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD", "_0TO6MOBILEUPLOAD",
						(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			}  else if (_0to6WIFIDOWNLOADDDEVICE > 0 || _0to6WIFIUPLOADDEVICE > 0 
							|| _0to6MOBILEDOWNLOADDEVICE > 0 || _0to6MOBILEUPLOADDEVICE > 0) {
				
				updateDeviceTable("_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD", "_0TO6MOBILEUPLOAD",
 						_0to6WIFIDOWNLOADDDEVICE, _0to6WIFIUPLOADDEVICE, _0to6MOBILEDOWNLOADDEVICE, _0to6MOBILEUPLOADDEVICE);
			}

		}

		if (date.getHours() >= 6
				&& date.getHours() < 12) {
			if (!recordExist(str_date)) {
				
				
				addInDeviceTable("_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD", "_6to12MOBILEUPLOAD",
						(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			}  else if (_6to12WIFIDOWNLOADDEVICE > 0 || _6to12WIFIUPLOADDEVICE > 0 
					|| _6to12MOBILEDOWNLOADDEVICE > 0 || _6to12MOBILEUPLOADDEVICE > 0) {
				
				updateDeviceTable("_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD", "_6to12MOBILEUPLOAD",
						_6to12WIFIDOWNLOADDEVICE, _6to12WIFIUPLOADDEVICE, _6to12MOBILEDOWNLOADDEVICE, _6to12MOBILEUPLOADDEVICE);
			}
		}

		if (date.getHours() >= 12
				&& date.getHours() < 18) {

			if (!recordExist(str_date)) {
				
				
				addInDeviceTable("_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD", "_12to18MOBILEUPLOAD",
						(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			}  else if (_12to18WIFIDOWNLOADDEVICE > 0 || _12to18WIFIUPLOADDEVICE > 0 
					|| _12to18MOBILEDOWNLOADDEVICE > 0 || _12to18MOBILEUPLOADDEVICE > 0) {
				
				updateDeviceTable("_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD", "_12to18MOBILEUPLOAD",
						_12to18WIFIDOWNLOADDEVICE, _12to18WIFIUPLOADDEVICE, _12to18MOBILEDOWNLOADDEVICE, _12to18MOBILEUPLOADDEVICE);
			}
		}

		if (date.getHours() >= 18
				&& date.getHours() < 24) {
			
		
			if (!recordExist(str_date)) {
				
				
				addInDeviceTable("_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD", "_18to24MOBILEUPLOAD",
						(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			}  else if (_18to24WIFIDOWNLOADDEVICE > 0 || _18to24WIFIUPLOADDEVICE > 0 
					|| _18to24MOBILEDOWNLOADDEVICE > 0 || _18to24MOBILEUPLOADDEVICE > 0) {
				
				updateDeviceTable("_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD", "_18to24MOBILEUPLOAD",
						_18to24WIFIDOWNLOADDEVICE, _18to24WIFIUPLOADDEVICE, _18to24MOBILEDOWNLOADDEVICE, _18to24MOBILEUPLOADDEVICE);
			}
		}

	}

	/**
	 * Posts an ongoing notification that opens HomeScreen when tapped; it needs
	 * mNotificationManager from onCreate.
	 */
	@SuppressWarnings("deprecation")
	public void enableNotification() {
		Intent notificationIntent = new Intent(this, HomeScreen.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Notification n = new Notification(R.drawable.notification,
				getString(R.string.notification_title), 0);

		// FLAG_NO_CLEAR keeps it through a clear-all and FLAG_ONGOING_EVENT marks it ongoing;
		// disableNotification is what removes it.
		n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		n.setLatestEventInfo(this, getString(R.string.notification_title),
				"you've used % plan", pendingIntent);

		mNotificationManager.notify(NOTIFICATION_ID, n);

	}

	/**
	 * Cancels by the same NOTIFICATION_ID that enableNotification posts with; it does nothing if
	 * that notification is not showing.
	 */
	public void disableNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);

	}

	private NotificationManager mNotificationManager;

	/**
	 * Shared by notify and cancel so both address the same notification.
	 */
	private static final int NOTIFICATION_ID = 1; 
}
