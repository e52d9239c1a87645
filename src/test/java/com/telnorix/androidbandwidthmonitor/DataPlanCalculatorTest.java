/*
 * Robolectric tests of the Data Plan Calculator list and the AppDetails screen it opens. setUp
 * installs two apps and seeds UtilizationByApplication with today's row for one app and long-past
 * rows for both. The tests then open the list under a stored time frame and check the summed
 * usage, the tap into details, the chart slots, the handling of a large table, the empty case and
 * the time frame dialog. AsyncTask work runs in place, and idling the main looper delivers the
 * result before any assertion.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;
import com.telnorix.androidbandwidthmonitor.graph.BarChartDemo01View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataPlanCalculatorTest implements Constants {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The list is built in an AsyncTask: run its background work in place.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These lists are static on AppDetails, so values from an earlier test would otherwise
		// still be in them.
		AppDetails.downloadConsumptionList.clear();
		AppDetails.uploadConsumptionList.clear();
		AppDetails.dayOfWeekArray.clear();

		// Only the browser gets a row of today, so every view of this month must list exactly one
		// app even though both are installed.
		install("org.example.browser", "Example Browser", 10123);
		install("org.example.old", "Old App", 10124);

		// Today's row for the app, stored under its URL-encoded name: 3 MB down, 1 MB up on mobile.
		ContentValues row = new ContentValues();
		row.put("uid", 10123);
		row.put("appname", "Example+Browser");
		// The date key uses the same yyyyMMMdd pattern the recording code writes, so the list's
		// date match finds this row.
		row.put("date", DateFormat.format("yyyyMMMdd", new Date()).toString());
		row.put("week", Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
		row.put("dayofweek", new SimpleDateFormat("EEE").format(new Date()));
		// Slot values add up to 2 MB + 1 MB download and 1 MB upload, 4194304 bytes in all, which
		// the adapter shows as "4 MB".
		row.put("_0TO6MOBILEDOWNLOAD", 2 * 1024 * 1024);
		row.put("_18to24MOBILEDOWNLOAD", 1024 * 1024);
		row.put("_6to12MOBILEUPLOAD", 1024 * 1024);
		SQLiteDatabase db = new EventDataSQLHelper(app).getWritableDatabase();
		db.insert("UtilizationByApplication", null, row);
		// Rows from long ago in the same week of their month, for both apps: no view of this month
		// counts them.
		row.put("date", "2000Jan01");
		db.insert("UtilizationByApplication", null, row);
		row.put("appname", "Old+App");
		db.insert("UtilizationByApplication", null, row);
	}

	void install(String packageName, String label, int uid) {
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = packageName;
		info.nonLocalizedLabel = label;
		info.uid = uid;
		// addDrawableResolution below binds this same id to the package's icon.
		info.icon = 0x7f0a0001;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = info.packageName;
		pkg.applicationInfo = info;
		pkg.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		shadowOf(app.getPackageManager()).installPackage(pkg);
		// An icon that is no BitmapDrawable, as adaptive and vector icons are.
		GradientDrawable icon = new GradientDrawable();
		// setSize gives the drawable a nonzero intrinsic size, so it can be rendered into icon
		// bytes.
		icon.setSize(8, 8);
		shadowOf(app.getPackageManager()).addDrawableResolution(info.packageName, info.icon, icon);
	}

	DataPlanCalculator open(String timeFrame) {
		// A null time frame leaves the preference unset; withNoTimeFrameTheListStaysEmpty relies
		// on that.
		if (timeFrame != null)
			app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TIME_FRAME, timeFrame).commit();
		// setup drives the activity through create, start and resume, and the idle that follows
		// delivers the list task's result.
		DataPlanCalculator screen = Robolectric.buildActivity(DataPlanCalculator.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void dailyListShowsTheAppAndATapOpensItsDetails() {
		DataPlanCalculator screen = open("Daily");
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Example Browser", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// 4194304 bytes is 4096 KB, above 1024, so the row reads 4 MB.
		assertEquals("4 MB", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppDetails.class.getName(), details.getComponent().getClassName());
		// Opening the details also finishes the list screen, so going back must start it again.
		assertTrue(screen.isFinishing());

		ActivityController<AppDetails> controller = Robolectric.buildActivity(AppDetails.class, details).setup();
		AppDetails detailsScreen = controller.get();
		// The long month pattern gives the full month name that the details header is expected to
		// show.
		String month = new SimpleDateFormat("MMMMMMMMM").format(new Date());
		assertEquals("Example Browser", ((TextView) detailsScreen.findViewById(R.id.text)).getText().toString());
		assertEquals("Data used in " + month, ((TextView) detailsScreen.findViewById(R.id.monthly_usage)).getText().toString());
		assertEquals("4 MB", ((TextView) detailsScreen.findViewById(R.id.usage)).getText().toString());
		LinearLayout graph = (LinearLayout) detailsScreen.findViewById(R.id.graphlayout);
		assertTrue(graph.getChildAt(0) instanceof BarChartDemo01View);
		// The four slots of today's mobile row, as the chart reads them.
		assertEquals(2f * 1024 * 1024, AppDetails.downloadConsumptionList.get(0), 0);
		// Index 1 is the 6 to 12 slot, which holds the 1 MB upload.
		assertEquals(1f * 1024 * 1024, AppDetails.uploadConsumptionList.get(1), 0);
		// Made again, as on rotation, the screen holds the same four slots.
		detailsScreen = controller.recreate().get();
		// Four and not eight: recreating the activity must not append the slots to the static
		// lists a second time.
		assertEquals(4, AppDetails.downloadConsumptionList.size());

		detailsScreen.onBackPressed();
		assertEquals(DataPlanCalculator.class.getName(),
				shadowOf(detailsScreen).getNextStartedActivity().getComponent().getClassName());
		// Leaving the details screen clears the static lists.
		assertTrue(AppDetails.downloadConsumptionList.isEmpty());
	}

	@Test
	public void weeklyAndMonthlyListAndChartKeepToThisMonth() {
		for (String timeFrame : new String[] { "Weekly", "Monthly" }) {
			ListView list = (ListView) open(timeFrame).findViewById(R.id.listview);
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("4 MB", ((TextView) row.findViewById(R.id.text1)).getText().toString());

			// The intent is built by hand with the list's own PInfo as the "PInfo" extra, as a tap
			// would send it.
			Intent details = new Intent(app, AppDetails.class).putExtra("PInfo", (PInfo) list.getAdapter().getItem(0));
			Robolectric.buildActivity(AppDetails.class, details).setup();
			float download = 0;
			for (float value : AppDetails.downloadConsumptionList)
				download += value;
			// 2 MB + 1 MB of download from today's row; the 2000Jan01 rows share the week number
			// but must not be counted in any time frame.
			assertEquals(3f * 1024 * 1024, download, 0);
		}
	}

	@Test
	public void listReadsPastTheFirstWindowOfRows() {
		// Enough rows of today for the app that its list query reads them in more than one window.
		SQLiteDatabase db = new EventDataSQLHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("appname", "Example+Browser");
		row.put("date", DateFormat.format("yyyyMMMdd", new Date()).toString());
		row.put("week", 0);
		// A 200-character dayofweek makes every row large, so 20000 of them cannot be read in one
		// cursor window.
		row.put("dayofweek", new String(new char[200]).replace('\0', 'x'));
		db.beginTransaction();
		for (int i = 0; i < 20000; i++)
			db.insert("UtilizationByApplication", null, row);
		db.setTransactionSuccessful();
		db.endTransaction();

		ListView list = (ListView) open("Daily").findViewById(R.id.listview);
		// All those rows belong to one app and must still fold into a single list entry.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void withNoTimeFrameTheListStaysEmpty() {
		DataPlanCalculator screen = open(null);
		// With no time frame stored the screen never sets an adapter.
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void timeFrameDialogSavesThePickAndReloads() {
		DataPlanCalculator screen = open("Daily");
		screen.findViewById(R.id.timeframe).performClick();
		// Item 2 is "Monthly" in the dialog's Daily, Weekly, Monthly list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals("Monthly", app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TIME_FRAME, ""));
		// After saving, the screen finishes and starts itself again so the list reloads under the
		// new time frame.
		assertTrue(screen.isFinishing());
		assertEquals(DataPlanCalculator.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
