/*
 * Robolectric tests of MyService and ScreenOnOffReceiver against shadowed traffic counters,
 * connectivity, telephony and Wi-Fi. Per-UID counters come from ShadowUidTrafficStats.uidBytes.
 * The tests cover the first recording of device and app usage, later updates, the screen-off cuts
 * of mobile data and Wi-Fi with their restore, the background recording task with its pruning and
 * plan totals, and the notification. State lives in statics and globals: the receiver's flags and
 * timer, the UID counter map and the default time zone. setUp and tearDown reset all of them, and
 * tearDown waits for any recording thread, so tests do not see one another's state.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class MyServiceTest implements Constants {
	/**
	 * One UID for the browser; the mail app in some tests takes UID + 1.
	 */
	static final int UID = 10123;
	Application app;
	SharedPreferences prefs;
	TimeZone zone;
	Set<Thread> threads;

	@Before
	public void setUp() {
		// App rows are only written in the 00:00-05:59 slot on first sight, so the clock is read in
		// a zone where it is about three in the morning now.
		zone = TimeZone.getDefault();
		// Minutes since midnight UTC, between 0 and 1439.
		int utcMinute = (int) ((System.currentTimeMillis() / 60000) % (24 * 60));
		// Offset that makes local time about 03:00. For example, 20:00 UTC gives 180 - 1200 =
		// -1020, below -720, so 1440 is added to give +420, GMT+07:00, where it is 03:00.
		int offset = 3 * 60 - utcMinute;
		if (offset < -12 * 60)
			offset += 24 * 60;
		// Formats the offset as a GMT+hh:mm or GMT-hh:mm zone id, such as GMT+07:00 or GMT-05:30.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));

		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		// These flags and the timer are static on the receiver and would otherwise carry over from
		// the previous test.
		ScreenOnOffReceiver.internetOnOffFlag = false;
		ScreenOnOffReceiver.wifiOnOffFlag = false;
		ShadowUidTrafficStats.uidBytes.clear();
		// Snapshot of live threads, so timerThreads finds only those started during this test.
		threads = Thread.getAllStackTraces().keySet();
	}

	@After
	public void tearDown() throws InterruptedException {
		// The zone is restored first so that later tests start from the real default even if
		// ending the task fails.
		TimeZone.setDefault(zone);
		endRecordingTask();
	}

	// Stops the recording timer and waits for a run in progress, so that no two threads use the
	// database at once and none uses it after the test.
	void endRecordingTask() throws InterruptedException {
		// cancel stops further runs but does not interrupt one in progress, so the threads are
		// then joined.
		if (ScreenOnOffReceiver.timer != null)
			ScreenOnOffReceiver.timer.cancel();
		for (Thread thread : timerThreads())
			thread.join(30000);
	}

	// The timer threads started since setUp that have not ended.
	List<Thread> timerThreads() {
		List<Thread> timers = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!threads.contains(thread) && thread.getName().startsWith("Timer-") && thread.isAlive())
				timers.add(thread);
		return timers;
	}

	static String today() {
		// Same yyyyMMMdd key as the recording code writes, in the current default time zone.
		return DateFormat.format("yyyyMMMdd", new Date()).toString();
	}

	void setNetworks(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, network type, subtype, available, and connected; only
		// the last one changes between calls.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
	}

	void screen(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper lets the registered receiver handle the broadcast before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleMinutes(int minutes) {
		// Advances the paused looper's clock, firing any delayed cut-off posts that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	void installBrowser() {
		install("org.example.browser", "Example Browser", UID);
	}

	void install(String packageName, String label, int uid) {
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = packageName;
		info.nonLocalizedLabel = label;
		info.uid = uid;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = info.packageName;
		pkg.applicationInfo = info;
		pkg.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	// Sums a table's columns whose names contain the part, over the rows of the date.
	static long sum(SQLiteDatabase db, String table, String part, String date) {
		return sum(db, table, part, "date = ?", date);
	}

	/**
	 * Names are upper-cased and matched as substrings, so "WIFIDOWNLOAD" adds every time slot such
	 * as _0TO6WIFIDOWNLOAD and _18to24WIFIDOWNLOAD, and never a MOBILE column.
	 */
	static long sum(SQLiteDatabase db, String table, String part, String where, String... args) {
		Cursor c = db.query(table, null, where, args, null, null, null);
		long total = 0;
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				if (c.getColumnName(i).toUpperCase().contains(part))
					total += c.getLong(i);
		c.close();
		return total;
	}

	@Test
	public void startRecordsDeviceAndAppUsageAndRegistersTheReceiver() {
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(3000);
		ShadowTrafficStats.setMobileRxBytes(2000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		ShadowUidTrafficStats.uidBytes.put(UID, new long[] { 700, 300 });
		installBrowser();

		// startCommand after create runs the start path as the system would.
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);

		SQLiteDatabase db = new EventDataSQLHelper(app).getReadableDatabase();
		String table = "UtilizationByDevices";
		// Wi-Fi is the total less the mobile traffic.
		assertEquals(3000, sum(db, table, "WIFIDOWNLOAD", today()));
		// Total send 3000 less mobile send 1000.
		assertEquals(2000, sum(db, table, "WIFIUPLOAD", today()));
		assertEquals(2000, sum(db, table, "MOBILEDOWNLOAD", today()));
		assertEquals(1000, sum(db, table, "MOBILEUPLOAD", today()));

		Cursor app = db.query("UtilizationByApplication", new String[] { "appname", "uid" }, "date = ?",
				new String[] { today() }, null, null, null);
		assertTrue(app.moveToFirst());
		assertEquals("Example Browser", app.getString(0));
		assertEquals(UID, app.getInt(1));
		app.close();
		// The browser's 700 and 300 land in the Wi-Fi columns of its row of today.
		assertEquals(700, sum(db, "UtilizationByApplication", "WIFIDOWNLOAD", today()));
		assertEquals(300, sum(db, "UtilizationByApplication", "WIFIUPLOAD", today()));

		// Starting the service registers the screen-on/off receiver.
		assertTrue(shadowOf(this.app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
	}

	@Test
	public void laterStartUpdatesOnlyTodaysRowAndRecordsAnAppSeenFirst() {
		installBrowser();
		install("org.example.mail", "Example Mail", UID + 1);
		ShadowUidTrafficStats.uidBytes.put(UID, new long[] { 700, 300 });
		// The first create records the browser's row of today, before the mail app has any
		// counters.
		Robolectric.buildService(MyService.class).create();
		SQLiteDatabase db = new EventDataSQLHelper(app).getWritableDatabase();
		ContentValues old = new ContentValues();
		old.put("uid", UID);
		old.put("appname", "Example Browser");
		old.put("date", "2000Jan05");
		old.put("week", 1);
		old.put("dayofweek", "Wed");
		old.put("_0TO6WIFIDOWNLOAD", 111);
		// A row dated far in the past, whose value must survive the second start.
		db.insert("UtilizationByApplication", null, old);

		// New counters for the browser, and first counters for the mail app, before the second
		// start.
		ShadowUidTrafficStats.uidBytes.put(UID, new long[] { 900, 400 });
		ShadowUidTrafficStats.uidBytes.put(UID + 1, new long[] { 50, 20 });
		Robolectric.buildService(MyService.class).create();

		// The mail app, first seen after the browser's row was read, gets its own counters.
		assertEquals(50, sum(db, "UtilizationByApplication", "WIFIDOWNLOAD", "appname = ?", "Example Mail"));
		assertEquals(20, sum(db, "UtilizationByApplication", "WIFIUPLOAD", "appname = ?", "Example Mail"));
		// The browser's row of another day keeps its value, unless the first of a month pruned it.
		Cursor c = db.query("UtilizationByApplication", new String[] { "_0TO6WIFIDOWNLOAD" }, "date = ?",
				new String[] { "2000Jan05" }, null, null, null);
		if (c.moveToFirst())
			assertEquals(111, c.getLong(0));
		c.close();
	}

	@Test
	public void screenOffCutsMobileDataAndScreenOnRestoresAndCountsIt() {
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setDataEnabled(true);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// day % 28 + 1 never equals day (28 gives 1, 5 gives 6, 31 gives 4), so no prune runs on
		// this reset day; the cut time already totals one minute.
		prefs.edit().putInt(PREF_INTERNET_CUTOFF_TIME, 5).putInt(PREF_RESET, day % 28 + 1)
				.putLong(PREF_TOTAL_INTERNET_CUT_TIME, 60000).commit();
		setNetworks(true, false);
		Robolectric.buildService(MyService.class).create();

		screen(Intent.ACTION_SCREEN_OFF);
		// Four minutes is short of the five-minute cut-off, so data is still on.
		idleMinutes(4);
		assertTrue(tel.isDataEnabled());
		idleMinutes(1);
		// At five minutes the cut turns data off and stores when it started.
		assertFalse(tel.isDataEnabled());
		long start = prefs.getLong(PREF_START_INTERNET_CUT_TIME, 0);
		assertTrue(start > 0);

		// With no network connected at screen-on, the restore path turns data back on and adds the
		// cut time.
		setNetworks(false, false);
		idleMinutes(3);
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(tel.isDataEnabled());
		long total = prefs.getLong(PREF_TOTAL_INTERNET_CUT_TIME, 0);
		// The total must grow by the wall-clock time since the stored start, with one second
		// allowed for time passing between the receiver's clock read and this one.
		assertTrue(total >= 60000 + System.currentTimeMillis() - start - 1000 && total <= 60000 + System.currentTimeMillis() - start);
	}

	@Test
	public void wifiIsCutAfterItsOwnCutOffTimeAndRestored() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Mobile cuts at 5 minutes and Wi-Fi at its own 10, so the two can be told apart.
		prefs.edit().putInt(PREF_INTERNET_CUTOFF_TIME, 5).putInt(PREF_WIFI_CUTOFF_TIME, 10).commit();
		setNetworks(false, true);
		Robolectric.buildService(MyService.class).create();

		screen(Intent.ACTION_SCREEN_OFF);
		idleMinutes(6);
		// Six minutes passes the mobile cut-off but not the Wi-Fi one.
		assertTrue(wifi.isWifiEnabled());
		idleMinutes(4);
		// At ten minutes Wi-Fi is off.
		assertFalse(wifi.isWifiEnabled());

		setNetworks(false, false);
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void screenOnBeforeTheCutOffTimeDropsThePendingCut() {
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setDataEnabled(true);
		prefs.edit().putInt(PREF_INTERNET_CUTOFF_TIME, 5).commit();
		setNetworks(true, false);
		Robolectric.buildService(MyService.class).create();

		screen(Intent.ACTION_SCREEN_OFF);
		idleMinutes(2);
		// Screen-on at two minutes comes before the five-minute cut-off.
		screen(Intent.ACTION_SCREEN_ON);
		// Waiting past the original cut-off shows that the pending cut was dropped, not just
		// delayed.
		idleMinutes(5);
		assertTrue(tel.isDataEnabled());

		// Data the user then turns off stays off: the dropped cut switched nothing off to restore.
		shadowOf(tel).setDataEnabled(false);
		setNetworks(false, false);
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		assertFalse(tel.isDataEnabled());
	}

	@Test
	public void screenBroadcastStartsTheRecordingTaskWhichPrunesOnTheResetDay() throws Exception {
		ShadowTrafficStats.setMobileRxBytes(2000);
		Calendar cal = Calendar.getInstance();
		// Reset day is today, so the task prunes; 123 is a marker for the cut start that the
		// task's last step clears.
		prefs.edit().putInt(PREF_RESET, cal.get(Calendar.DAY_OF_MONTH))
				.putString(PREF_TIMEUSED_START_DATE, new Date().toString())
				.putLong(PREF_START_INTERNET_CUT_TIME, 123).commit();
		SQLiteDatabase db = new EventDataSQLHelper(app).getWritableDatabase();
		ContentValues old = new ContentValues();
		old.put("date", "2000Jan05");
		old.put("week", 1);
		old.put("dayofweek", "Wed");
		// A device row of a past month that pruning must remove.
		db.insert("UtilizationByDevices", null, old);
		// Closed so that the task opens the database on its own.
		db.close();

		// Called directly, without a broadcast, so the receiver starts its timer on a background
		// thread.
		new ScreenOnOffReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));

		// The task runs five seconds later on its own timer; pruning is its last step.
		for (int i = 0; i < 100 && prefs.getLong(PREF_START_INTERNET_CUT_TIME, 0) != 0; i++)
			Thread.sleep(100);
		endRecordingTask();
		assertEquals(0, prefs.getLong(PREF_START_INTERNET_CUT_TIME, -1));
		db = new EventDataSQLHelper(app).getReadableDatabase();
		// The old row is gone, leaving only today's row.
		assertEquals(0, sum(db, "UtilizationByDevices", "WIFIDOWNLOAD", "2000Jan05"));
		Cursor rows = db.query("UtilizationByDevices", new String[] { "date" }, null, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
		// Today's device row holds the mobile receive counter of 2000.
		assertEquals(2000, sum(db, "UtilizationByDevices", "MOBILEDOWNLOAD", today()));
		// The task also writes the plan total.
		assertTrue(prefs.contains(PREF_TOTAL_CONSUMPTION));
	}

	static String key(Calendar day) {
		// Same date key pattern as today(), for any given day.
		return DateFormat.format("yyyyMMMdd", day).toString();
	}

	@Test
	public void recordingTaskOnMobileWritesTheDayItRunsOnAndTotalsSinceThePlanStart() throws Exception {
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(3000);
		ShadowTrafficStats.setMobileRxBytes(2000);
		// Mobile counters are 2000 received and 500 sent; they are what today adds to the plan
		// total.
		ShadowTrafficStats.setMobileTxBytes(500);
		setNetworks(true, false);
		installBrowser();
		install("org.example.mail", "Example Mail", UID + 1);
		ShadowUidTrafficStats.uidBytes.put(UID, new long[] { 900, 400 });
		ShadowUidTrafficStats.uidBytes.put(UID + 1, new long[] { 50, 20 });
		// A plan started on the first of November last year, with the reset day not today.
		Calendar start = Calendar.getInstance();
		// day % 28 + 1 keeps the reset day off today, so no prune runs.
		prefs.edit().putInt(PREF_RESET, start.get(Calendar.DAY_OF_MONTH) % 28 + 1).commit();
		// Sets 1 November of last year, 00:00:00, as the plan start; milliseconds are left as they
		// were.
		start.set(start.get(Calendar.YEAR) - 1, Calendar.NOVEMBER, 1, 0, 0, 0);
		prefs.edit().putString(PREF_TIMEUSED_START_DATE, start.getTime().toString()).commit();
		SQLiteDatabase db = new EventDataSQLHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("week", 1);
		row.put("dayofweek", "Mon");
		row.put("_0TO6MOBILEDOWNLOAD", 1000);
		// December of the start year falls after the start, so its 1000 must count.
		Calendar december = (Calendar) start.clone();
		december.set(Calendar.MONTH, Calendar.DECEMBER);
		row.put("date", key(december));
		db.insert("UtilizationByDevices", null, row);
		Calendar october = (Calendar) start.clone();
		// One day back gives 31 October, just before the start, so its 1000 must not count.
		october.add(Calendar.DATE, -1);
		row.put("date", key(october));
		db.insert("UtilizationByDevices", null, row);
		// The browser's row of today, and one of another day.
		ContentValues browser = new ContentValues();
		browser.put("uid", UID);
		browser.put("appname", "Example+Browser");
		browser.put("week", 1);
		browser.put("dayofweek", "Mon");
		// The browser's October row holds 111, which the update must not touch.
		browser.put("_0TO6WIFIDOWNLOAD", 111);
		browser.put("date", key(october));
		db.insert("UtilizationByApplication", null, browser);
		browser.put("date", today());
		// Today's browser row carries this month's week and today's weekday, as a recorded row
		// would.
		browser.put("week", Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
		browser.put("dayofweek", new SimpleDateFormat("EEE").format(new Date()));
		browser.put("_0TO6WIFIDOWNLOAD", 700);
		db.insert("UtilizationByApplication", null, browser);

		// The broadcasts come at about 23:00 the day before, in a zone four hours behind; the task
		// runs five seconds later, by when the day has changed.
		TimeZone runZone = TimeZone.getDefault();
		// Raw offset in minutes less 240, a zone four hours behind: local 03:00 becomes 23:00 on
		// the day before.
		int before = runZone.getRawOffset() / 60000 - 240;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", before < 0 ? "-" : "+",
				Math.abs(before) / 60, Math.abs(before) % 60)));
		ScreenOnOffReceiver receiver = new ScreenOnOffReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		// Restored before the task runs, so the task sees today's date.
		TimeZone.setDefault(runZone);
		// Polls up to about ten seconds until the total is written.
		for (int i = 0; i < 100 && !prefs.contains(PREF_TOTAL_CONSUMPTION); i++)
			Thread.sleep(100);

		// One task runs: the second broadcast ended the first one's timer.
		assertEquals(1, timerThreads().size());
		endRecordingTask();
		assertEquals(2000, sum(db, "UtilizationByDevices", "MOBILEDOWNLOAD", today()));
		// December last year counts, the October day before the start does not.
		assertEquals(1000 + 2000 + 500, prefs.getLong(PREF_TOTAL_CONSUMPTION, 0));
		// On mobile the mail app's first row holds its counters in the mobile columns.
		assertEquals(50, sum(db, "UtilizationByApplication", "MOBILEDOWNLOAD", "appname = ?", "Example+Mail"));
		assertEquals(20, sum(db, "UtilizationByApplication", "MOBILEUPLOAD", "appname = ?", "Example+Mail"));
		// The browser's update leaves its row of another day alone.
		assertEquals(111, sum(db, "UtilizationByApplication", "WIFIDOWNLOAD", key(october)));
	}

	@Test
	public void notificationIsPostedAndRemoved() {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Enabling posts exactly one ongoing notification titled from the string resource.
		service.enableNotification();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.notification_title), shadowOf(n).getContentTitle());
		assertTrue(shadowOf(n).isOngoing());
		assertEquals(HomeScreen.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		service.disableNotification();
		// Disabling removes it again.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
