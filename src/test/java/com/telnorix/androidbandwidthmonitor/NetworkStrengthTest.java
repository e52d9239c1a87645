/*
 * Drives the signal-strength screen under Robolectric with a faked active network, Wi-Fi RSSI and
 * GSM signal, then checks the rating text and background drawable it shows for the cellular signal
 * and for the active connection. Each test sets the network and RSSI first and then opens the
 * screen. The labels change only after a signal update is pushed through HomeScreenTest.setGsmAsu,
 * so after a new RSSI the test pushes another update before it reads the labels again.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStrengthTest {
	Application app;
	TelephonyManager telephony;
	ConnectivityManager connectivity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	GetGsmSignalStrength open() {
		return Robolectric.buildActivity(GetGsmSignalStrength.class).setup().get();
	}

	static String text(GetGsmSignalStrength screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Makes getActiveNetworkInfo return a connected, available network of the given
	 * ConnectivityManager type, with subtype 0.
	 */
	void setActive(int type) {
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Hands WifiManager a connection info that carries only this RSSI in dBm; each call replaces
	 * the info set before.
	 */
	void setRssi(int rssi) {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(rssi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@Test
	public void gsmSignalAndWifiConnectionAreRated() {
		setActive(ConnectivityManager.TYPE_WIFI);
		setRssi(-70);
		GetGsmSignalStrength screen = open();

		HomeScreenTest.setGsmAsu(telephony, 10);

		assertEquals("Fair", text(screen, R.id.network_strength));
		assertEquals(R.drawable.fair, HomeScreenTest.backgroundRes(screen.findViewById(R.id.network_signal)));
		assertEquals("WIFI Good", text(screen, R.id.wifi_strength));
		assertEquals(R.drawable.good, HomeScreenTest.backgroundRes(screen.findViewById(R.id.wifi_signal)));

		// A weaker Wi-Fi signal rates lower.
		setRssi(-85);
		// Pushes the same ASU again so the screen rates the connection anew with the RSSI of -85
		// just set.
		HomeScreenTest.setGsmAsu(telephony, 10);
		assertEquals("WIFI Fair", text(screen, R.id.wifi_strength));
	}

	@Test
	public void mobileConnectionIsRatedByTheCellularLevelAndAnUnknownSignalIsNotExcellent() {
		setActive(ConnectivityManager.TYPE_MOBILE);
		GetGsmSignalStrength screen = open();

		// ASU 10 is -93 dBm, level 3 of 4 for GSM.
		HomeScreenTest.setGsmAsu(telephony, 10);
		assertEquals("3G/4G Good", text(screen, R.id.wifi_strength));

		// 99 is the code for a signal that is not known.
		HomeScreenTest.setGsmAsu(telephony, 99);
		// An unknown signal of 99 must not count as a strong one, so the rating stays at Fair.
		assertEquals("Fair", text(screen, R.id.network_strength));
	}

	@Test
	public void noSimAndNoConnectionAreSaid() {
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM and no active network, both labels fall back to their messages. The
		// connection label changes only once a signal update arrives.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GetGsmSignalStrength screen = open();
		assertEquals("Sim Card Not Available !", text(screen, R.id.network_strength));

		HomeScreenTest.setGsmAsu(telephony, 0);
		assertEquals("No Connection Available !", text(screen, R.id.wifi_strength));
	}

	@Test
	public void helpIsTitledHelp() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals("Help", ((TextView) help.findViewById(R.id.header)).getText().toString());
	}
}
