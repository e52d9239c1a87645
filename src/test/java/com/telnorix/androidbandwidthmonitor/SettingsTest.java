/*
 * Exercises the data-plan settings screen through its views. Each test fills the data, reset-day
 * and price fields, presses the set button, and reads both the alert that appears and what was
 * written to the app's shared preferences. The preference file named by APP_PREF_NAME is read
 * straight from the application. Valid saves and each rejected input are checked. After spinner
 * picks and dialog clicks the main looper is idled so that their listeners run before the results
 * are read.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest implements Constants {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
	}

	Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/**
	 * Sets the three text fields as a user would; an empty string leaves a field blank to trigger
	 * its validation.
	 */
	static void fill(Settings settings, String data, String reset, String price) {
		((EditText) settings.findViewById(R.id.data)).setText(data);
		((EditText) settings.findViewById(R.id.reset)).setText(reset);
		((EditText) settings.findViewById(R.id.price)).setText(price);
	}

	/**
	 * Gives the message of the newest alert after the press, or null if no alert was ever shown;
	 * an alert from an earlier press would still be returned if this press showed none.
	 */
	static String alertAfterSet(Settings settings) {
		settings.findViewById(R.id.setdataplan_button).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void planIsSavedShownAgainAndOkClosesTheScreen() throws Exception {
		Settings settings = open();
		((Spinner) settings.findViewById(R.id.dataunit)).setSelection(1);
		// Lets the selection callback run so that position 1, saved as GB, is picked before the
		// plan is set.
		shadowOf(Looper.getMainLooper()).idle();
		fill(settings, "2", "5", "30");

		assertEquals("Data Plan setup successfully.", alertAfterSet(settings));
		assertEquals(2, prefs.getInt(PREF_DATA, 0));
		assertEquals("GB", prefs.getString(PREF_DATA_UNIT, null));
		assertEquals(5, prefs.getInt(PREF_RESET, 0));
		assertEquals(30, prefs.getInt(PREF_PRICE, 0));
		assertFalse(prefs.getBoolean(PREF_UNLIMITED, true));
		// The start is the latest reset day at midnight, read back as HomeScreen reads it.
		Date start = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy").parse(prefs.getString(PREF_TIMEUSED_START_DATE, ""));
		// The start date is stored as text in the pattern above. It must fall at midnight and be
		// less than 32 days old, since the latest monthly reset day is never more than a month
		// back.
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
		long age = System.currentTimeMillis() - start.getTime();
		assertTrue(age >= 0 && age < 32 * 24 * 3600 * 1000L);

		// Pressing OK on the success alert finishes the screen once the looper has run the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());

		// A fresh screen loads the saved plan back into its fields and unit spinner.
		Settings reopened = open();
		assertEquals("2", ((EditText) reopened.findViewById(R.id.data)).getText().toString());
		assertEquals("5", ((EditText) reopened.findViewById(R.id.reset)).getText().toString());
		assertEquals("30", ((EditText) reopened.findViewById(R.id.price)).getText().toString());
		assertEquals("GB", ((Spinner) reopened.findViewById(R.id.dataunit)).getSelectedItem());
	}

	@Test
	public void resetDayStillAheadStartsOnLastMonthsResetDayOrItsLastDay() throws Exception {
		Settings settings = open();
		fill(settings, "2", "31", "30");
		alertAfterSet(settings);

		Calendar start = Calendar.getInstance();
		start.setTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy").parse(prefs.getString(PREF_TIMEUSED_START_DATE, "")));
		// Before the 31st the reset day lies ahead, so the plan began on the 31st of last month, or
		// on its last day when it has fewer days.
		Calendar expected = Calendar.getInstance();
		// Example: on 10 March the reset day 31 still lies ahead, so the start moves to February's
		// last day, the 28th or 29th; on the 31st itself the month is kept.
		if (expected.get(Calendar.DAY_OF_MONTH) < 31)
			expected.add(Calendar.MONTH, -1);
		assertEquals(expected.get(Calendar.MONTH), start.get(Calendar.MONTH));
		assertEquals(expected.getActualMaximum(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void invalidPlanShowsItsAlertSavesNothingAndStaysOpen() {
		Settings settings = open();
		// Each case holds data, reset, price and the expected alert. A blank reset gets its own
		// message, while 32 and 0 share the range message.
		String[][] cases = {
				{ "2", "", "30", "Monthly cycle should be start between 1st to 31st." },
				{ "2", "32", "30", "Monthly cycle should be greater than 0 and less than 31st." },
				{ "2", "0", "30", "Monthly cycle should be greater than 0 and less than 31st." },
				{ "", "5", "30", "Please set data capacity more than 0 ." },
				{ "2", "5", "", "Please set your data price." } };
		for (String[] c : cases) {
			fill(settings, c[0], c[1], c[2]);
			assertEquals(c[3], alertAfterSet(settings));
			// Dismissing each alert leaves the screen open, and PREF_RESET staying absent shows
			// the plan was not saved.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(settings.isFinishing());
			assertFalse(prefs.contains(PREF_RESET));
		}
	}

	@Test
	public void unlimitedPlanNeedsNoDataOrPrice() {
		Settings settings = open();
		((CheckBox) settings.findViewById(R.id.unlimited)).setChecked(true);
		// Blank data and price are accepted once the unlimited box is checked, and the data amount
		// is then stored as 0.
		fill(settings, "", "5", "");

		assertEquals("Data Plan setup successfully.", alertAfterSet(settings));
		assertTrue(prefs.getBoolean(PREF_UNLIMITED, false));
		assertEquals(0, prefs.getInt(PREF_DATA, -1));
	}

	@Test
	public void cutOffSpinnersSaveTheirMinutesOnPick() {
		Settings settings = open();
		((Spinner) settings.findViewById(R.id.internetcutofftime)).setSelection(1);
		((Spinner) settings.findViewById(R.id.wificutofftime)).setSelection(3);
		// Idling lets both spinners' listeners run; positions 1 and 3 save 5 and 30 minutes.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, prefs.getInt(PREF_INTERNET_CUTOFF_TIME, 0));
		assertEquals(30, prefs.getInt(PREF_WIFI_CUTOFF_TIME, 0));
	}

	@Test
	public void timeFrameDialogSavesThePick() {
		Settings settings = open();
		settings.findViewById(R.id.timeframe).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// Picking item 1 stores both its label and its position, dismisses the dialog and leaves
		// the screen open.
		shadowOf(dialog).clickOnItem(1);

		assertEquals("Weekly", prefs.getString(PREF_TIME_FRAME, ""));
		assertEquals(1, prefs.getInt(PREF_TIME_FRAME_POSITION, -1));
		assertFalse(dialog.isShowing());
		assertFalse(settings.isFinishing());
	}
}
