/*
 * Runs the app's home dashboard: it starts MyService, sends each menu control's taps to its own
 * screen, and keeps a signal needle, a mobile-data toggle, a usage clock and a money-saved figure
 * up to date. onResume reloads the plan settings from shared preferences and scales the data
 * limit. A one-minute Timer calls totalDayPassedofCurrentMonth, which works out the days, hours
 * and minutes since the stored start date and posts a Runnable to the UI thread that writes the
 * clock and calls totalMoneyShow. Signal-strength callbacks rotate the needle bitmap through
 * imageRotate, and tapping the map control runs getLocation, which opens a map search at the last
 * known position.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// / Home Screen Which contain main addMenu List //
// / Menu Contains -> DataPlan Calculator, GPS, Network Data OnOff , Help,
// Graph, settings
// / & Network Signal Strength Like that .
public class HomeScreen extends Activity implements View.OnClickListener, Constants {

	/**
	 * Looked up in onCreate; the buttons and the meter layout send their taps to onClick, while
	 * the money text, needle and clock are only written to.
	 */
	Button dataPlanCalculatorButton;
	Button mapButton;
	Button networkOnOffButton;
	VerticalTextView moneySaved;

	Button graphButton;
	ImageButton needleButton;

	LinearLayout networkStrengthButton;
	Button settingButton;
	Button helpButton;
	RotateButton timeLeftButton;
	boolean gpsEnabled = false;

	/**
	 * Read from PREF_UNLIMITED in onResume; when true the clock shows 00:00:00 and the saving
	 * shows 0.0.
	 */
	boolean unlimited = false;

	// ///// Obtain Information From SharedPreference ///////
	String dataUnit = "";
	long data = 0; // plan data limit, scaled by dataUnit in onResume
	/**
	 * Static, so every instance of this screen shares it; onCreate assigns it before onResume or
	 * the timer's first tick reads it.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * Read from PREF_RESET; zero skips the elapsed-time sum and makes the clock show 00:00:00.
	 */
	int reset;

	int days = 0;
	/**
	 * Whole hours since the start date, sign kept; totalMoneyShow multiplies the hourly price by
	 * it.
	 */
	int Totalhours = 0;
	/**
	 * Days in the current month, for example 28 for February in a non-leap year.
	 */
	int monthMaxDays;
	private LocationManager locationManager;
	/**
	 * The location listener stores these as degrees times a million cut to whole numbers, while
	 * getLocation stores plain degrees before building the map query.
	 */
	double lat, lng;
	float totalMoneyPositive = 0;
	float totalMoneyNegative = 0;
	double price;
	long totalConsumption;
	MyPhoneStateListener MyListener;
	TelephonyManager Tel;
	/**
	 * Reassigned on every imageRotate call with a freshly decoded needle.
	 */
	int bmpWidth;
	Bitmap bitmap;
	int bmpHeight;
	Location location;
	Date timeUsedStart;
	/**
	 * TimerTask runs on the timer's own thread, which is why the view updates are posted through
	 * runOnUiThread.
	 */
	Timer timer;

	int totalMinutesPassed;
	/**
	 * Two-digit padded parts of the clock, written on the timer thread and read in the posted
	 * Runnable.
	 */
	String strDays, strHours, strMinutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		moneySaved = (VerticalTextView) findViewById(R.id.money_text);
		needleButton = (ImageButton) findViewById(R.id.niddle);

		sharedPreferences = getSharedPreferences(APP_PREF_NAME,
				MODE_PRIVATE);

		reset = sharedPreferences.getInt(PREF_RESET, 0);
		MyListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// Starting a service that is already running only delivers a new start command to it.
		startService(new Intent(HomeScreen.this, MyService.class));

		timeLeftButton = (RotateButton) findViewById(R.id.time_left);

		// A 240-pixel-wide display gets smaller clock text.
		if (width == 240) {
			timeLeftButton.setTextSize(19.0f);

		}

		graphButton = (Button) findViewById(R.id.graph);
		graphButton.setOnClickListener(this);

		settingButton = (Button) findViewById(R.id.setting);
		settingButton.setOnClickListener(this);

		dataPlanCalculatorButton = (Button) findViewById(R.id.data_plan_calculator);
		dataPlanCalculatorButton.setOnClickListener(this);

		mapButton = (Button) findViewById(R.id.map);
		mapButton.setOnClickListener(this);

		networkStrengthButton = (LinearLayout) findViewById(R.id.meter);
		networkStrengthButton.setOnClickListener(this);

		helpButton = (Button) findViewById(R.id.help);
		helpButton.setOnClickListener(this);

		networkOnOffButton = (Button) findViewById(R.id.data_network_on_off);
		networkOnOffButton.setOnClickListener(this);

		if (Utility.isMobileDataEnabled(HomeScreen.this))
			networkOnOffButton.setBackgroundResource(R.drawable.on);
		else
			networkOnOffButton.setBackgroundResource(R.drawable.off);

		timer = new Timer();

		// Each tick recomputes the elapsed time and then, through the posted Runnable, refreshes
		// the clock and the saving.
		TimerTask minuteTask = new TimerTask() {
			@Override
			public void run() {
				totalDayPassedofCurrentMonth();
			}
		};

		// schedule the timer, to wake up every minute ( 60 * 1000 ms)
		timer.schedule(minuteTask, 1000l, 1000 * 60);

		// onStop unregisters this listener and onResume registers it again.
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// get gps Instance

		locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		// GPS updates with no minimum time and a 2-metre minimum distance feed lat and lng until
		// onDestroy removes them.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 2, locationListener);

	}

	/**
	 * Decodes the needle drawable again on each call and rotates that copy by deg about (px, py),
	 * so each angle is absolute rather than added to the last one.
	 */
	public void imageRotate(float deg, int px, int py) {
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.niddle);

		bmpWidth = bitmap.getWidth();

		bmpHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();

		matrix.postRotate(deg, px, py);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, true);

		BitmapDrawable ob = new BitmapDrawable(rotatedBitmap);

		needleButton.setBackgroundDrawable(ob);
	}

	// The minute timer and the location updates end with the screen.
	@Override
	protected void onDestroy() {
		timer.cancel();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	// Phone Listening When stop
	@Override
	protected void onStop() {
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
		super.onStop();

	}

	// When resume Call this resume method.
	@Override
	protected void onResume() {
		super.onResume();
		moneySaved.setText("");

		// The limit is stored as an int but read into the long field, so the multiplications below
		// use long arithmetic.
		data = sharedPreferences.getInt(PREF_DATA, 0);
		reset = sharedPreferences.getInt(PREF_RESET, 0);
		// The price is stored as a whole-number int and becomes a double for the sums in
		// totalMoneyShow.
		price = sharedPreferences.getInt(PREF_PRICE, 0);
		dataUnit = sharedPreferences.getString(PREF_DATA_UNIT, null);
		totalConsumption = sharedPreferences.getLong(
				PREF_TOTAL_CONSUMPTION, 0);
		unlimited = sharedPreferences.getBoolean(PREF_UNLIMITED, false);
		if (Utility.isMobileDataEnabled(HomeScreen.this))
			networkOnOffButton.setBackgroundResource(R.drawable.on);
		else
			networkOnOffButton.setBackgroundResource(R.drawable.off);
		Calendar c = Calendar.getInstance();
		monthMaxDays = c.getActualMaximum(Calendar.DATE);

		// A stored 2 with unit GB becomes 2097152, and with unit MB it becomes 2048; any other
		// unit or a null one leaves the value as stored.
		if (dataUnit != null) {
			if (dataUnit.equalsIgnoreCase("GB")) {
				data = data * 1024 * 1024;
			}
			if (dataUnit.equalsIgnoreCase("MB")) {
				data = data * 1024;
			}
		}
		// Runs once now, so the clock and the saving appear at once rather than on the next timer
		// tick.
		totalDayPassedofCurrentMonth();

		// Only an absent SIM changes the needle, setting it to 0 degrees; every other state leaves
		// it to the signal listener.
		int simState = Tel.getSimState();
		switch (simState) {

		case TelephonyManager.SIM_STATE_ABSENT:
			imageRotate(0.0f, 0, 0);
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			break;

		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_READY:
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			break;
		}

		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Bands map the GSM level to a needle angle: 0 gives 0°, 1–6 gives 60°, 7–12 gives
			// 100°, 13–18 gives 135°, 19–31 gives 175°. A negative level or 99, unknown, matches
			// no band and leaves the needle as it was.
			if (signalStrength.getGsmSignalStrength() == 0) {

				imageRotate(0.0f, 0, 0);

			}

			if (signalStrength.getGsmSignalStrength() > 0
					&& signalStrength.getGsmSignalStrength() <= 6) {

				imageRotate(60.0f, 0, 0);
			}
			if (signalStrength.getGsmSignalStrength() > 6
					&& signalStrength.getGsmSignalStrength() <= 12) {

				imageRotate(100.0f, 0, 0);
			}
			if (signalStrength.getGsmSignalStrength() > 12
					&& signalStrength.getGsmSignalStrength() <= 18) {

				imageRotate(135.0f, 0, 0);
			}
			if (signalStrength.getGsmSignalStrength() > 18
					&& signalStrength.getGsmSignalStrength() <= 31) {

				imageRotate(175.0f, 0, 0);
			}
			// Also redraws the data toggle, so a state change made elsewhere shows on the next
			// signal update.
			if (Utility.isMobileDataEnabled(HomeScreen.this))
				networkOnOffButton.setBackgroundResource(R.drawable.on);
			else
				networkOnOffButton.setBackgroundResource(R.drawable.off);

		}
	}

	// When Click event Call this On Click Method
	@Override
	public void onClick(View v) {

		// DataPlanCalculator page event click:
		if (v == dataPlanCalculatorButton) {
			Intent intent = new Intent(HomeScreen.this,
					DataPlanCalculator.class);
			startActivity(intent);

		}

		// Map Activity With Gps
		if (v == mapButton) {
			getLocation();
		}

		// Mobile Data ON Off Network Button
		if (v == networkOnOffButton) {

			// Flips the current state, then reads it again so the image shows the state actually
			// reached rather than the one requested.
			if (Utility.isMobileDataEnabled(HomeScreen.this))
				Utility.setMobileDataEnabled(HomeScreen.this, false);
			else
				Utility.setMobileDataEnabled(HomeScreen.this, true);

			if (Utility.isMobileDataEnabled(HomeScreen.this))
				networkOnOffButton.setBackgroundResource(R.drawable.on);
			else
				networkOnOffButton.setBackgroundResource(R.drawable.off);

		}
		// Help With Instruction
		if (v == helpButton) {
			Intent intent = new Intent(HomeScreen.this, Help.class);
			startActivity(intent);

		}

		// Display Bandwidth Consumption.
		if (v == graphButton) {
			Intent intent = new Intent(HomeScreen.this,
					ShowConsumptionInGraph.class);
			startActivity(intent);

		}
		// Display Settings Application page.
		if (v == settingButton) {
			Intent intent = new Intent(HomeScreen.this, Settings.class);
			startActivity(intent);

		}
		// Signal strength display
		if (v == networkStrengthButton) {
			Intent intent = new Intent(HomeScreen.this,
					GetGsmSignalStrength.class);
			startActivity(intent);
		}

	}

	// Total Money Calaculate and Display in Home Screen
	void totalMoneyShow() {

		if (Utility.isMobileDataEnabled(HomeScreen.this))
			networkOnOffButton.setBackgroundResource(R.drawable.on);
		else
			networkOnOffButton.setBackgroundResource(R.drawable.off);

		if (unlimited)
			moneySaved.setText("Money Saved: $ 0.0");
		else {

			// With no plan limit, the saving is shown as zero, as it is for an unlimited plan.
			if (data == 0) {
				moneySaved.setText("Money Saved: $ 0.0");
			} else {

				// Saved cut-off time, treated as milliseconds by the division by 1000 below.
				long totalTime = sharedPreferences.getLong(
						PREF_TOTAL_INTERNET_CUT_TIME, 0);
				// price is spread over a 30-day month
				double perSecondPrice = price / (30 * 24 * 60 * 60);
				// For example, a price of 30 with Totalhours 48 gives 30 / 720 * 35 * 48 / 100 =
				// 0.7, and a cut-off time of 3600000 adds about 0.0417, so the screen shows 0.74.
				// A negative Totalhours makes this part negative.
				float proratedMoney = (float) (((price / (30 * 24)) * 35) * Totalhours / 100);
				float totalSaving = (float) ((totalTime * perSecondPrice) / 1000)
						+ proratedMoney;
				// Uses the default locale, so separators follow the device; for example, 1234.5
				// shows as 1,234.5 in US English.
				NumberFormat format = NumberFormat.getInstance();
				format.setMaximumFractionDigits(2); // Here you set the precision
				moneySaved.setText("");
				String money = format.format(totalSaving);

				moneySaved.refreshDrawableState();
				moneySaved.setText("Money Saved: $ " + money);

				super.onResume();
			}
		}

	}

	/**
	 * Called from the timer thread each minute and from onResume on the UI thread; it only
	 * computes values on the calling thread and hands every view write to runOnUiThread.
	 */
	void totalDayPassedofCurrentMonth() {
		if (reset > 0) {

			// An empty or missing value fails to parse and lands in the catch below.
			String startDate = sharedPreferences.getString(
					PREF_TIMEUSED_START_DATE, "");
			// Date.toString writes English names whatever the locale.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);

			try {
				// The stored start date must match this pattern; if parsing fails, timeUsedStart
				// keeps its earlier value, and with none the time counts from now.
				timeUsedStart = formatter.parse(startDate);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Starts as now, so with no start date the difference comes out about zero.
			Calendar c = Calendar.getInstance();
			if (timeUsedStart != null)
				c.setTime(timeUsedStart);

			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMMdd");
			System.out.println(date_format.format(c.getTime()));

			Calendar c1 = Calendar.getInstance();
			long milliseconds1 = c.getTimeInMillis();
			long milliseconds2 = c1.getTimeInMillis();
			long diff = milliseconds2 - milliseconds1;
			// The cast truncates toward zero, so 89999 ms counts as 1 minute.
			int diffMinutes = (int) (diff / (60 * 1000F));

			// Integer division keeps the sign, so -90 minutes gives -1 hour.
			Totalhours = diffMinutes / 60;

			totalMinutesPassed = Math.abs(diffMinutes);

			System.out.println("diffMinutes : " + diffMinutes);

			// For example, 4447 minutes gives 7 minutes, 74 hours, then 3 days and 2 hours, and
			// the clock reads 03:02:07.
			int minutes = Math.abs(diffMinutes % 60);
			days = Math.abs(Totalhours / 24);
			int hours = Math.abs(Totalhours % 24);

			strDays = days + "";
			strHours = hours + "";
			strMinutes = minutes + "";
			if (strHours.length() == 1)
				strHours = "0" + strHours;
			if (strMinutes.length() == 1)
				strMinutes = "0" + strMinutes;
			// Days above 99 keep all their digits, so the first field can grow wider than two
			// characters.
			if (strDays.length() == 1)
				strDays = "0" + strDays;

		}

		// / Timer To be Display
		Runnable Timer_Tick = new Runnable() {
			// The fixed 00:00:00 is written whenever reset is zero, because the strings are only
			// computed when reset is above zero.
			public void run() {
				if (unlimited)
					timeLeftButton.setText("00:00:00");
				else if (reset == 0) // update the textview text here
					timeLeftButton.setText("00:00:00");
				else {
					timeLeftButton.setText("");

					timeLeftButton.setText(strDays + ":" + strHours + ":"
							+ strMinutes);
				}

				// The saving is refreshed on the same tick, so it uses the Totalhours just
				// computed.
				totalMoneyShow();

			}
		};
		runOnUiThread(Timer_Tick);

	}

	/**
	 * The float converts to BigDecimal at its exact binary value and is rounded half up; for
	 * example, 1.25f at precision 1 gives 1.3.
	 */
	public float round(float unrounded, int precision) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return (float) rounded.doubleValue();
	}

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			// For example, a latitude of 12.5 is stored as 12500000.
			lat = (int) (location.getLatitude() * 1E6);
			lng = (int) (location.getLongitude() * 1E6);

		}

		@Override
		public void onProviderDisabled(String provider) {

			// Only drops this screen's reference: getLocation fetches the manager again before
			// using it, and onDestroy calls getSystemService instead of reading this field.
			locationManager = null;

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	// // GPS Initialize by LocationManager
	protected void getLocation() {

		// The network provider is tried first, with a 10-metre minimum distance; GPS is the
		// fallback, with no minimum distance.
		locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		// getting GPS status
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Without a last-known fix, nothing opens on this tap.
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				// Opens a maps web search for free Wi-Fi hotspots around the position, with radius
				// 10 here and 50 in the GPS branch.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?t=h&z=15&hl=en&format=p&q=free+wifi+hotspot&sll="
								+ lat + "," + lng + "&radius=10&output=kml"));
				startActivity(intent);
			}
		} else if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?t=h&z=15&hl=en&format=p&q=free+wifi+hotspot&sll="
								+ lat + "," + lng + "&radius=50&output=kml"));
				startActivity(intent);
			}
		} else {
			// Neither provider is enabled, so a dialog asks the user to turn one on; its OK button
			// only closes the dialog.
			AlertDialog OptionDialog = new AlertDialog.Builder(HomeScreen.this)
					.create();
			OptionDialog.setTitle("Droid SaveNet");
			OptionDialog
					.setMessage("Please enable GPS satellites or Use wireless networks for finding your current location.");
			OptionDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			OptionDialog.show();
		}

	}

}
