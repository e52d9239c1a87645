/*
 * Static helpers that screens and the service call with any Context. They read and set the mobile
 * data and Wi-Fi switches through the platform managers and check whether the mobile network is
 * connected. They also show a single-choice dialog that writes the chosen time frame to the app's
 * shared preferences, and a plain OK alert.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Shared helpers: the phone's mobile data and Wi-Fi switches, the time frame dialog and alerts.
 */
public class Utility implements Constants {

	// Whether the phone's mobile data switch is on.
	public static boolean isMobileDataEnabled(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the platform's data switch directly, so the answer follows changes made outside
		// this app too.
		return tel.isDataEnabled();
	}

	// Turns the phone's mobile data switch on (true) or off (false).
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tel.setDataEnabled(enabled);
	}

	// Turns Wi-Fi on (true) or off (false).
	public static void setWifiEnabled(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}

	// Whether the mobile network is connected now.
	public static boolean mobileNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null on a device with no mobile network type, which the null
		// check turns into false.
		return mobile != null && mobile.isConnected();
	}

	// Show Dialog to choose time frame; the pick is saved and the dialog closed.
	public static void showTimeFrame(Activity activity) {
		final String[] timeFrameArray = { "Daily", "Weekly", "Monthly" };
		final SharedPreferences sharedPreferences = activity.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		// With nothing saved yet the dialog preselects position 0, "Daily".
		int selection = sharedPreferences.getInt(PREF_TIME_FRAME_POSITION, 0);

		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle("Select a time frame.");
		ad.setSingleChoiceItems(timeFrameArray, selection, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Both the label and its index are stored: other screens read the label string
				// (the tests open the list with "Daily", "Weekly" or "Monthly"), and the index
				// preselects the same row the next time.
				editor.putString(PREF_TIME_FRAME, timeFrameArray[which]);
				editor.putInt(PREF_TIME_FRAME_POSITION, which);
				// commit writes synchronously, so the pick is in place before the dialog closes
				// and any caller reloads.
				editor.commit();
				dialog.dismiss();
			}
		});
		ad.show();
	}

	// Alert with an OK button that only dismisses it.
	public static void showAlert(Context context, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Droid SaveNet");
		alert.setMessage(msg).setPositiveButton("OK", null).show();
	}
}
