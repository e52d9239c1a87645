/*
 * Launches the app's launcher activity under Robolectric the way a phone would, after granting
 * every permission the manifest requests. It then runs the first service the app started and
 * prints the home screen's money text, time left, and whether mobile data shows as on. It asserts
 * nothing.
 */
package com.telnorix.androidbandwidthmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, as the phone's launcher does, and prints what the
 * home screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The phone grants the manifest's permissions when the app is installed.
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);

		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		// The main activity is taken from the launch intent rather than named, so it follows the
		// manifest.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(main, launch).setup().get();

		// Robolectric only records startService; the host runs the service it names.
		Intent service = shadowOf(app).getNextStartedService();
		// Runs the recorded service once, with flags 0 and start id 1.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);

		System.out.println(((TextView) home.findViewById(R.id.money_text)).getText());
		System.out.println("Time left: " + ((TextView) home.findViewById(R.id.time_left)).getText());
		// The on/off state is read from the drawable the toggle's background was created from.
		int background = shadowOf(home.findViewById(R.id.data_network_on_off).getBackground()).getCreatedFromResId();
		System.out.println("Mobile data: " + (background == R.drawable.on ? "on" : "off"));
	}
}
