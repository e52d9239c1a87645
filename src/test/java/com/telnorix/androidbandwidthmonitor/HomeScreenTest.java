/*
 * Robolectric tests of HomeScreen. They check that launching starts MyService and shows empty plan
 * figures, and that the plan figures come from stored preferences. They check that the stored
 * start date is read in any locale, and that an empty start date does not crash the screen.
 * Further tests cover teardown of the minute timer and the location listeners, the layout of the
 * money text, the mobile data toggle, the signal needle, the map button's search intent or alert,
 * and the navigation buttons. Location permissions are granted in setUp because the screen asks
 * for location updates.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest implements Constants {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	HomeScreen launch() {
		return Robolectric.buildActivity(HomeScreen.class).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int backgroundRes(View view) {
		// getCreatedFromResId tells which drawable resource the background was made from, so the
		// on and off states can be compared by id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	TelephonyManager telephony() {
		return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void launchStartsServiceAndShowsNoPlan() {
		HomeScreen home = launch();
		View root = home.getWindow().getDecorView();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		// With no plan in preferences the money reads $ 0.0 and the time left is all zeros.
		assertEquals("Money Saved: $ 0.0", text(root, R.id.money_text));
		assertEquals("00:00:00", text(root, R.id.time_left));
		assertEquals(R.drawable.off, backgroundRes(root.findViewById(R.id.data_network_on_off)));
	}

	@Test
	public void planShowsTimeLeftAndMoneySaved() {
		// The plan is 1 GB at 72 with reset day 5, started 25 hours ago, with 10 minutes of data
		// already cut.
		app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt(PREF_DATA, 1).putString(PREF_DATA_UNIT, "GB").putInt(PREF_PRICE, 72).putInt(PREF_RESET, 5)
				.putString(PREF_TIMEUSED_START_DATE, new Date(System.currentTimeMillis() - 25 * 3600 * 1000L).toString())
				.putLong(PREF_TOTAL_INTERNET_CUT_TIME, 10 * 60 * 1000L).commit();

		View root = launch().getWindow().getDecorView();

		// A start 25 hours back shows as 01:01:00.
		assertEquals("01:01:00", text(root, R.id.time_left));
		// 72 a month: 25 hours give 0.875, ten minutes of cut time 0.0167.
		assertEquals("Money Saved: $ 0.89", text(root, R.id.money_text));
	}

	@Test
	public void startDateIsReadInAnyLocaleAndItsLackCrashesNothing() {
		SharedPreferences prefs = app.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(PREF_RESET, 5)
				.putString(PREF_TIMEUSED_START_DATE, new Date(System.currentTimeMillis() - 25 * 3600 * 1000L).toString()).commit();
		Locale locale = Locale.getDefault();
		// A German default locale checks that parsing does not follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("01:01:00", text(launch().getWindow().getDecorView(), R.id.time_left));
		} finally {
			Locale.setDefault(locale);
		}

		// An empty start date must fall back to zeros instead of throwing.
		prefs.edit().putString(PREF_TIMEUSED_START_DATE, "").commit();
		assertEquals("00:00:00", text(launch().getWindow().getDecorView(), R.id.time_left));
	}

	@Test
	public void destroyEndsTheMinuteTimerAndTheLocationUpdates() throws Exception {
		// Thread snapshot taken before launch, so only timer threads the screen started are
		// checked afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());

		controller.pause().stop().destroy();

		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moneyTextStandsWholeInsideTheTopRow() {
		View money = launch().findViewById(R.id.money_text);

		assertEquals(0, money.getTop());
		// The text's bottom must lie within its parent's height, so no part of it is clipped.
		assertTrue(money.getBottom() <= ((View) money.getParent()).getHeight());
	}

	@Test
	public void dataButtonTurnsPhoneDataOffAndOn() {
		// The shadow's data switch starts on, so the button must first show the on drawable.
		shadowOf(telephony()).setDataEnabled(true);
		HomeScreen home = launch();
		View button = home.findViewById(R.id.data_network_on_off);
		assertEquals(R.drawable.on, backgroundRes(button));

		button.performClick();
		// Each click flips the real switch and the drawable together.
		assertFalse(telephony().isDataEnabled());
		assertEquals(R.drawable.off, backgroundRes(button));

		button.performClick();
		assertTrue(telephony().isDataEnabled());
		assertEquals(R.drawable.on, backgroundRes(button));
	}

	static void setGsmAsu(TelephonyManager telephony, int asu) {
		// A GSM RSSI of asu*2 - 113 dBm: asu 10 gives -93, while 99 gives 85, a value outside the
		// measurable range.
		CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(asu * 2 - 113).build();
		shadowOf(telephony).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
	}

	@Test
	public void signalNeedleTurnsWithGsmBandAndResetsWithoutSim() {
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
		View needle = controller.get().findViewById(R.id.niddle);

		// The needle is 8 wide and 60 high; turned 100 degrees it lies almost flat.
		setGsmAsu(telephony(), 10);
		// Only a near-flat needle's bitmap can be wider than 50.
		assertTrue(((BitmapDrawable) needle.getBackground()).getBitmap().getWidth() > 50);
		// 99, a signal that is not known, leaves the needle where it was.
		setGsmAsu(telephony(), 99);
		assertTrue(((BitmapDrawable) needle.getBackground()).getBitmap().getWidth() > 50);

		shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Pausing and resuming makes the screen read the SIM state again; with no SIM the needle
		// goes back upright, 8 wide.
		controller.pause().resume();
		assertEquals(8, ((BitmapDrawable) needle.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void mapSearchesFreeWifiAtLastNetworkLocation() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(12.5);
		here.setLongitude(77.25);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		HomeScreen home = launch();

		home.findViewById(R.id.map).performClick();

		Intent maps = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The last network fix is passed as the search's centre, 12.5 and 77.25 in the same order.
		assertTrue(maps.getDataString().contains("q=free+wifi+hotspot&sll=12.5,77.25"));
	}

	@Test
	public void mapWithBothProvidersOffAsksToTurnOneOn() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeScreen home = launch();

		home.findViewById(R.id.map).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Please enable GPS"));
		// While the alert is up no map activity has been started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		HomeScreen home = launch();
		int[] buttons = { R.id.data_plan_calculator, R.id.graph, R.id.setting, R.id.help, R.id.meter };
		Class<?>[] screens = { DataPlanCalculator.class, ShowConsumptionInGraph.class, Settings.class, Help.class,
				GetGsmSignalStrength.class };
		// The two arrays line up by index; getNextStartedActivity takes each intent off the queue,
		// so each pass sees only its own button's intent.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
