/*
 * Checks the consumption graph screen against rows written straight into the UtilizationByDevices
 * table. Each test stores a time frame and a network in shared preferences and opens the screen.
 * It then reads the static download, upload and day lists the screen fills, the chart view, and
 * the total in the usage label. Because those lists are static on ShowConsumptionInGraph, setUp
 * clears them first. An old row with huge values shares the current week number, so any test that
 * counted it would fail.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;
import com.telnorix.androidbandwidthmonitor.graph.BarChartDemo01Activity;
import com.telnorix.androidbandwidthmonitor.graph.BarChartDemo01View;

import org.afree.data.category.CategoryDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShowConsumptionInGraphTest implements Constants {
	/**
	 * The sixteen usage columns in this order: Wi-Fi download, Wi-Fi upload, mobile download and
	 * mobile upload, each split into four six-hour slots.
	 */
	static final String[] COLUMNS = { "_0TO6WIFIDOWNLOAD", "_6to12WIFIDOWNLOAD", "_12to18WIFIDOWNLOAD",
			"_18to24WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_6to12WIFIUPLOAD", "_12to18WIFIUPLOAD", "_18to24WIFIUPLOAD",
			"_0TO6MOBILEDOWNLOAD", "_6to12MOBILEDOWNLOAD", "_12to18MOBILEDOWNLOAD", "_18to24MOBILEDOWNLOAD",
			"_0TO6MOBILEUPLOAD", "_6to12MOBILEUPLOAD", "_12to18MOBILEUPLOAD", "_18to24MOBILEUPLOAD" };
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared because the static lists would otherwise still hold an earlier test's entries.
		ShowConsumptionInGraph.downloadConsumptionList.clear();
		ShowConsumptionInGraph.uploadConsumptionList.clear();
		ShowConsumptionInGraph.dayOfWeekArray.clear();

		// Today's device row: column i holds (i + 1) * 1024 bytes, so the mobile columns total
		// (9 + ... + 16) KB = 100 KB and the Wi-Fi ones 36 KB.
		ContentValues row = new ContentValues();
		row.put("date", DateFormat.format("yyyyMMMdd", new Date()).toString());
		row.put("week", Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
		row.put("dayofweek", new SimpleDateFormat("EEE").format(new Date()));
		for (int i = 0; i < COLUMNS.length; i++)
			row.put(COLUMNS[i], (i + 1) * 1024);
		new EventDataSQLHelper(app).getWritableDatabase().insert("UtilizationByDevices", null, row);
		// A row from long ago in the same week of its month, which no view of this month shows.
		row.put("date", "2000Jan01");
		row.put("dayofweek", "Sat");
		// The same ContentValues is reused, so week keeps today's value while date, day and every
		// usage column are overwritten, each column with 1 GB.
		for (int i = 0; i < COLUMNS.length; i++)
			row.put(COLUMNS[i], 1024 * 1024 * 1024);
		new EventDataSQLHelper(app).getWritableDatabase().insert("UtilizationByDevices", null, row);
	}

	/**
	 * Commits both choices before building the screen, so it finds them when it starts.
	 */
	ShowConsumptionInGraph open(String timeFrame, String network) {
		app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREF_TIME_FRAME, timeFrame).putString(PREF_NETWORK, network).commit();
		return Robolectric.buildActivity(ShowConsumptionInGraph.class).setup().get();
	}

	static View chart(Activity screen) {
		return ((LinearLayout) screen.findViewById(R.id.graphlayout)).getChildAt(0);
	}

	@Test
	public void dailyDataNetworkChartsTheMobileSlots() {
		ShowConsumptionInGraph screen = open("Daily", "Data Network");

		// Mobile download is columns 9 to 12 of the row, giving 9 to 12 KB; for example 9 * 1024 =
		// 9216 bytes.
		assertEquals(Arrays.asList(9216f, 10240f, 11264f, 12288f), ShowConsumptionInGraph.downloadConsumptionList);
		assertEquals(Arrays.asList(13312f, 14336f, 15360f, 16384f), ShowConsumptionInGraph.uploadConsumptionList);
		assertTrue(chart(screen) instanceof BarChartDemo01View);
		assertEquals("100 KB", ((TextView) screen.findViewById(R.id.usage)).getText().toString());

		// Made again, as on rotation, the screen holds the same four slots.
		Robolectric.buildActivity(ShowConsumptionInGraph.class).setup().recreate();
		// Recreating the screen must not append a second set of four slots to the static lists.
		assertEquals(4, ShowConsumptionInGraph.downloadConsumptionList.size());
	}

	@Test
	public void weeklyWifiChartsTheDaysWifiTotals() {
		ShowConsumptionInGraph screen = open("Weekly", "Wi-Fi");

		// Weekly Wi-Fi sums each day's four slots: download 1+2+3+4 KB = 10240 bytes, upload
		// 5+6+7+8 KB = 26624. The old row is left out.
		assertEquals(Arrays.asList(10240f), ShowConsumptionInGraph.downloadConsumptionList);
		assertEquals(Arrays.asList(26624f), ShowConsumptionInGraph.uploadConsumptionList);
		assertEquals(new SimpleDateFormat("EEE").format(new Date()), ShowConsumptionInGraph.dayOfWeekArray.get(0));
		assertTrue(chart(screen) instanceof BarChartDemo01View);
		assertEquals("36 KB", ((TextView) screen.findViewById(R.id.usage)).getText().toString());
	}

	@Test
	public void monthlyShowsTheMonthsTotalInMegabytes() {
		// Adds a row dated the 1st of this month with 1948 KB more mobile download, so the month's
		// mobile total is 100 + 1948 = 2048 KB, shown as 2 MB.
		ContentValues more = new ContentValues();
		more.put("date", DateFormat.format("yyyyMMM", new Date()) + "01");
		more.put("week", Calendar.getInstance().get(Calendar.WEEK_OF_MONTH));
		more.put("dayofweek", "Sat");
		more.put("_0TO6MOBILEDOWNLOAD", 1948 * 1024);
		new EventDataSQLHelper(app).getWritableDatabase().insert("UtilizationByDevices", null, more);

		ShowConsumptionInGraph screen = open("Monthly", "Data Network");

		assertEquals("2 MB", ((TextView) screen.findViewById(R.id.usage)).getText().toString());
		// There is one bar for each week the current month reaches.
		int weeks = Calendar.getInstance().getActualMaximum(Calendar.WEEK_OF_MONTH);
		assertEquals(weeks, ShowConsumptionInGraph.downloadConsumptionList.size());
		assertTrue(chart(screen) instanceof BarChartDemo01View);
	}

	@Test
	public void chartScreenShowsTheGraphsData() {
		// Opening the daily screen first fills the static lists that the chart screen then draws
		// from.
		open("Daily", "Data Network");
		Activity chartScreen = Robolectric.buildActivity(BarChartDemo01Activity.class).setup().get();

		View content = ((ViewGroup) chartScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof BarChartDemo01View);
		CategoryDataset data = ((BarChartDemo01View) content).createDataset("Daily");
		assertEquals(2, data.getRowCount());
		assertEquals(4, data.getColumnCount());
		// Values appear in KB, with row 0 for download and row 1 for upload: download slot 1 is
		// 10240 bytes = 10, and upload slot 3 is 16384 = 16.
		assertEquals(10.0, data.getValue(0, 1).doubleValue(), 0);
		assertEquals(16.0, data.getValue(1, 3).doubleValue(), 0);
		// Lays out and draws the view into a bitmap to show it renders without throwing.
		content.layout(0, 0, 480, 320);
		content.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
	}
}
