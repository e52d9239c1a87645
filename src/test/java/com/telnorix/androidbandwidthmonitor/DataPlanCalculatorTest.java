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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
		AppDetails.downloadConsumptionList.clear();
		AppDetails.uploadConsumptionList.clear();
		AppDetails.dayOfWeekArray.clear();

		ApplicationInfo info = new ApplicationInfo();
		info.packageName = "org.example.browser";
		info.nonLocalizedLabel = "Example Browser";
		info.uid = 10123;
		info.icon = 0x7f0a0001;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = info.packageName;
		pkg.applicationInfo = info;
		pkg.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		shadowOf(app.getPackageManager()).installPackage(pkg);
		shadowOf(app.getPackageManager()).addDrawableResolution(info.packageName, info.icon,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		// Today's row for the app, stored under its URL-encoded name: 3 MB down, 1 MB up on mobile.
		ContentValues row = new ContentValues();
		row.put("uid", 10123);
		row.put("appname", "Example+Browser");
		row.put("date", DateFormat.format("yyyyMMMdd", new Date()).toString());
		row.put("week", Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
		row.put("dayofweek", new SimpleDateFormat("EEE").format(new Date()));
		row.put("_0TO6MOBILEDOWNLOAD", 2 * 1024 * 1024);
		row.put("_18to24MOBILEDOWNLOAD", 1024 * 1024);
		row.put("_6to12MOBILEUPLOAD", 1024 * 1024);
		new EventDataSQLHelper(app).getWritableDatabase().insert("UtilizationByApplication", null, row);
	}

	DataPlanCalculator open(String timeFrame) {
		if (timeFrame != null)
			app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TIME_FRAME, timeFrame).commit();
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
		assertEquals("4 MB", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppDetails.class.getName(), details.getComponent().getClassName());
		assertTrue(screen.isFinishing());

		AppDetails detailsScreen = Robolectric.buildActivity(AppDetails.class, details).setup().get();
		String month = new SimpleDateFormat("MMMMMMMMM").format(new Date());
		assertEquals("Example Browser", ((TextView) detailsScreen.findViewById(R.id.text)).getText().toString());
		assertEquals("Data used in " + month, ((TextView) detailsScreen.findViewById(R.id.monthly_usage)).getText().toString());
		assertEquals("4 MB", ((TextView) detailsScreen.findViewById(R.id.usage)).getText().toString());
		LinearLayout graph = (LinearLayout) detailsScreen.findViewById(R.id.graphlayout);
		assertTrue(graph.getChildAt(0) instanceof BarChartDemo01View);
		// The four slots of today's mobile row, as the chart reads them.
		assertEquals(2f * 1024 * 1024, AppDetails.downloadConsumptionList.get(0), 0);
		assertEquals(1f * 1024 * 1024, AppDetails.uploadConsumptionList.get(1), 0);

		detailsScreen.onBackPressed();
		assertEquals(DataPlanCalculator.class.getName(),
				shadowOf(detailsScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppDetails.downloadConsumptionList.isEmpty());
	}

	@Test
	public void withNoTimeFrameTheListStaysEmpty() {
		DataPlanCalculator screen = open(null);
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void timeFrameDialogSavesThePickAndReloads() {
		DataPlanCalculator screen = open("Daily");
		screen.findViewById(R.id.timeframe).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals("Monthly", app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TIME_FRAME, ""));
		assertTrue(screen.isFinishing());
		assertEquals(DataPlanCalculator.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
