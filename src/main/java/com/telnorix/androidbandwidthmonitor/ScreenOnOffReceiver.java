/*
 * Turns screen on and off broadcasts into two jobs: switching off mobile data or Wi-Fi after the
 * screen has stayed off for a set number of minutes, and a five-minute timer that keeps the daily
 * traffic tables and a total mobile consumption preference current. onReceive reads the cut-off
 * minutes and reset day from shared preferences and restarts the timer. On screen-off it posts
 * delayed cuts to the main-looper handler; on screen-on it removes them and re-enables whatever
 * the static flags say was cut. Each timer run refreshes the date fields first, because every
 * database method keys rows by them. The bucket fields are shared scratch space: appExist and
 * recordExist load stored values into them, which the callers turn into the values they write, so
 * each lookup must come right before its write.
 */
package com.telnorix.androidbandwidthmonitor;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reacts to screen on/off broadcasts: on screen-off it can schedule mobile data or wifi to be cut
 * after a delay, and on screen-on it restores them. Every broadcast also restarts the one repeating task
 * that records per-app and per-device traffic into the UtilizationByApplication and
 * UtilizationByDevices tables.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver implements Constants{
	/**
	 * Reassigned from the given context on every broadcast, then read later by the timer task and
	 * by the posted runnables.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * False after a screen-off broadcast and true after screen-on; static, so every instance in
	 * the process shares it.
	 */
	public static boolean wasScreenOn = true; 
	/**
	 * These record which cut screen-off last scheduled, so that screen-on restores only the
	 * network whose flag is set and then clears both.
	 */
	public  static boolean wifiOnOffFlag =false;
	public  static boolean internetOnOffFlag=false;
	// The one recording task and the pending cuts, whichever receiver started them.
	static Timer timer;
	static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Opened once per receiver instance in onReceive; appExist reopens it by path if it has been
	 * closed.
	 */
	SQLiteDatabase db;
	EventDataSQLHelper eventsData;
	/**
	 * Minutes of screen-off before the cut, where 0 turns that cut off. The value is multiplied by
	 * 60000, so 3 gives a 180000 ms delay.
	 */
	int internetCutOffTime=0;
	int wifiCutOffTime=0;



	/**
	 * Per-app scratch values for the four six-hour buckets. appExist loads one app's stored bytes
	 * for today into them, and getInstalledAppsFromDevice turns them into the values written back.
	 */
	float _0to6WIFIDOWNLOAD=0;
	float _6to12WIFIDOWNLOAD=0;
	float _12to18WIFIDOWNLOAD=0;
	float _18to24WIFIDOWNLOAD=0;
	float _0to6WIFIUPLOAD=0;
	float _6to12WIFIUPLOAD=0;
	float _12to18WIFIUPLOAD=0;
	float _18to24WIFIUPLOAD=0;

	/**
	 * Device-wide counterparts: recordExist fills them from today's UtilizationByDevices row and
	 * turns them into deltas, which insertUpdateDailyDeviceRecords then reads.
	 */
	float _0to6WIFIDOWNLOADDDEVICE=0;
	float _6to12WIFIDOWNLOADDEVICE=0;
	float _12to18WIFIDOWNLOADDEVICE=0;
	float _18to24WIFIDOWNLOADDEVICE=0;
	float _0to6WIFIUPLOADDEVICE=0;
	float _6to12WIFIUPLOADDEVICE=0;
	float _12to18WIFIUPLOADDEVICE=0;
	float _18to24WIFIUPLOADDEVICE=0;

	/**
	 * The mobile buckets come from the mobile counters alone, while the Wi-Fi buckets above are
	 * the total less mobile.
	 */
	float _0to6MOBILEDOWNLOADDEVICE=0;
	float _6to12MOBILEDOWNLOADDEVICE=0;
	float _12to18MOBILEDOWNLOADDEVICE=0;
	float _18to24MOBILEDOWNLOADDEVICE=0;
	float _0to6MOBILEUPLOADDEVICE=0;
	float _6to12MOBILEUPLOADDEVICE=0;
	float _12to18MOBILEUPLOADDEVICE=0;
	float _18to24MOBILEUPLOADDEVICE=0;

	/**
	 * Holds the last row appExist read, for its match test.
	 */
	int weekFromDB=0;


	/**
	 * Index j names the same quarter of the day in every column array: 0 covers hours 0 to 5, and
	 * 3 covers hours 18 to 23.
	 */
	String wifiDownloadColumns[]={"_0TO6WIFIDOWNLOAD","_6to12WIFIDOWNLOAD","_12to18WIFIDOWNLOAD","_18to24WIFIDOWNLOAD"};
	String wifiUploadColumns[]={"_0TO6WIFIUPLOAD","_6to12WIFIUPLOAD","_12to18WIFIUPLOAD","_18to24WIFIUPLOAD"};

	/**
	 * getMonthlyRecords sums these mobile columns, bucket by bucket.
	 */
	String mobileDownloadColumns[]={"_0TO6MOBILEDOWNLOAD","_6to12MOBILEDOWNLOAD","_12to18MOBILEDOWNLOAD","_18to24MOBILEDOWNLOAD"};
	String mobileUploadColumns[]={"_0TO6MOBILEUPLOAD","_6to12MOBILEUPLOAD","_12to18MOBILEUPLOAD","_18to24MOBILEUPLOAD"};

	String appNameFromDB="";
	String dateFromDB="";

	/**
	 * Today's key, set at the start of each timer run. Every insert, update and lookup keys rows
	 * by it, so those methods need a run to have set it first.
	 */
	String str_date="";
	String today="";
	/**
	 * Month abbreviation in English followed by the two-digit day, in the same form as the month
	 * table entries such as Jan01.
	 */
	String monthStart="";

	// Reset on date variables 
	String resetDate="";
	/**
	 * Day of the month on which stored rows are cleared, read from PREF_RESET, where 0 means the
	 * first day of each month. A value above 0 also turns on the start-date window in
	 * getMonthlyRecords and the cut-time total in onReceive.
	 */
	int reset=0;

	/**
	 * The first day of each month, in the form monthStart uses.
	 */
	String[] month={"Jan01","Feb01","Mar01","Apr01","May01","Jun01","Jul01","Aug01","Sep01","Oct01","Nov01","Dec01"};
	/**
	 * WEEK_OF_MONTH of the run's date, beside the most weeks the month has.
	 */
	int currentWeek=0;
	int totalWeeksInCurrentMonth=0;

	/**
	 * Whether Utility reports a mobile network. It is refreshed at each broadcast and at each
	 * timer run, and the screen-on restore reads it.
	 */
	boolean isMobile = false;
	/**
	 * Runs for each broadcast. Settings are read and the recording timer is restarted before the
	 * action is checked, so recording restarts whatever the action is.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		sharedPreferences =context.getSharedPreferences(APP_PREF_NAME,Context.MODE_PRIVATE);

		// Both default to 0, which leaves that network alone when the screen goes off.
		internetCutOffTime=sharedPreferences.getInt(PREF_INTERNET_CUTOFF_TIME, 0);
		wifiCutOffTime=sharedPreferences.getInt(PREF_WIFI_CUTOFF_TIME, 0);

		// One database connection serves every broadcast this receiver gets.
		if(db==null){
			eventsData=new EventDataSQLHelper(context);
			db=eventsData.getWritableDatabase();
		}
		isMobile =Utility.mobileNetworkAvailable(context);



		reset=sharedPreferences.getInt(PREF_RESET, 0);

		// A new broadcast restarts the recording task rather than adding another.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		TimerTask recordingTask = new TimerTask () {
			@Override
			public void run () {
				// Each run takes the date afresh, so a task that runs past midnight writes the new day.
				Date date = new Date();
				// The key every table row is written under and looked up by.
				str_date = DateFormat.format("yyyyMMMdd", date).toString();
				// English names, as in the month table.
				monthStart= new SimpleDateFormat("MMMdd", Locale.US).format(date);

				// Holds only the month part; deleteAllRecordsFromDB appends the two-digit reset
				// day. It is rebuilt here on each run, so the suffix doesn't pile up from one run
				// to the next.
				resetDate= new SimpleDateFormat("MMM", Locale.US).format(date);

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				currentWeek=cal.get(Calendar.WEEK_OF_MONTH);
				totalWeeksInCurrentMonth=cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

				// Uses the default locale, unlike the formats above. The value is stored as
				// dayofweek and compared with it in appExist, so both sides come from this one
				// format.
				SimpleDateFormat outFormat=new SimpleDateFormat("EEE");
				today=outFormat.format(date);
				isMobile =Utility.mobileNetworkAvailable(context);
				try {
					// The device row is written before getMonthlyRecords sums the device table,
					// and old rows are deleted last. An exception skips only the rest of this run;
					// it is caught here, so the timer keeps its schedule.
					insertUpdateDailyDeviceRecords(context);
					getMonthlyRecords(context);
					getInstalledAppsFromDevice(context);
					deleteAllRecordsFromDB(str_date);

				} catch (Exception e) {
					e.printStackTrace();
				}



			}

		};

		// First run after 5000 ms, then every 1000*60*5 = 300000 ms (5 minutes).
		timer.schedule (recordingTask, 5000l, 1000*60*5);


		// Wi-Fi state is read once here and used by both branches below.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A cut is posted only for a network that is connected now and whose cut-off is above 0.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			wasScreenOn = false;
			isMobile =Utility.mobileNetworkAvailable(context);
			if(isMobile){ // mobile connected ::check if its enabled for disable
				if(internetCutOffTime>0){
					internetOnOffFlag=true;
					wifiOnOffFlag=false;
					// The handler is bound to the main looper, so the delayed cut runs there.
					handler.postDelayed(new Runnable() { 
						public void run() { 
							// Runs unless a screen-on broadcast removes it first. Its time is
							// stored so that screen-on can add the length of the cut to the
							// running total.
							Utility.setMobileDataEnabled(context,false);
							Calendar cal = Calendar.getInstance(); 
							cal.getTimeInMillis();
							Editor editor =sharedPreferences.edit();
							editor.putLong(PREF_START_INTERNET_CUT_TIME,cal.getTimeInMillis());
							editor.commit();
						} 
					}, 60000*internetCutOffTime); 

				}

			}
			// If mobile and Wi-Fi are both connected and both cut-offs are set, this block runs
			// last and leaves only wifiOnOffFlag set, while both cuts stay posted.
			if((mWifi.isConnected()) ){	// wifi connected ::check if its enabled for disable
				if(wifiCutOffTime>0){
					internetOnOffFlag=false;
					wifiOnOffFlag=true;
					handler.postDelayed(new Runnable() { 
						public void run() { 
							Utility.setWifiEnabled(context,false);
						} 
					}, 60000*wifiCutOffTime); 


				}
			}

		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			wasScreenOn = true;
			// A cut still pending is dropped: the screen came back on before its time, so nothing
			// was switched off to restore. (A posted cut is a message of what 0.)
			if(handler.hasMessages(0)){
				internetOnOffFlag=false;
				wifiOnOffFlag=false;
			}
			// Drops every pending cut and message on the shared handler, after the check above has
			// used them.
			handler.removeCallbacksAndMessages(null);
			// Wi-Fi is turned back on only when it was the scheduled cut and is down now.
			if((wifiOnOffFlag)&&(!mWifi.isConnected())){
				internetOnOffFlag=false;
				wifiOnOffFlag=false;
				Utility.setWifiEnabled(context,true);	
			}

			// isMobile here is the value taken at the top of this broadcast. Mobile data is turned
			// back on only when Wi-Fi is down too and no mobile network was found.
			if((internetOnOffFlag)&&(!mWifi.isConnected())&&(!isMobile)){
				internetOnOffFlag=false;
				wifiOnOffFlag=false;
				Utility.setMobileDataEnabled(context,true);	
				long totalTime=0;
				// With reset at 0, the total is written as 0. Otherwise the time since the cut is
				// added: a stored total of 120000 and a cut made 300000 ms ago give 420000. A
				// missing total starts from 1, and a missing start time from 0.
				if(reset>0){
					Calendar cale = Calendar.getInstance(); 
					cale.getTimeInMillis();
					long start=sharedPreferences.getLong(PREF_START_INTERNET_CUT_TIME,0);
					totalTime=sharedPreferences.getLong(PREF_TOTAL_INTERNET_CUT_TIME,1);
					totalTime=totalTime+(cale.getTimeInMillis()-start);

				}
				Editor editor =sharedPreferences.edit();
				editor.putLong(PREF_TOTAL_INTERNET_CUT_TIME,totalTime);
				editor.commit();
			}			

		}
	}

	/**
	 * Deletes every row not keyed by today when today is the reset day. It runs at every timer
	 * tick, so on that day each run deletes again and only today's rows remain.
	 */
	private void deleteAllRecordsFromDB(String date) {
		String rs=reset+"";
		// Pads the reset day to two digits: 5 becomes 05, so in January resetDate reads Jan05 and
		// matches monthStart on the fifth. A reset above 99 gives three digits and never matches.
		if(rs.length()==1){
			rs="0"+rs;
		}
		resetDate=resetDate+rs;
		// With reset at 0, the first day of any month matches an entry in the table, and both
		// stored cut times are zeroed as well.
		if(reset==0){

			for(int i=0;i<month.length;i++){
				if(month[i].equalsIgnoreCase(monthStart)){
					String deleteString="date != ?";
					db.delete("UtilizationByApplication", deleteString, new String[]{date});
					db.delete("UtilizationByDevices", deleteString, new String[]{date});
					Editor editor =sharedPreferences.edit();
					editor.putLong(PREF_START_INTERNET_CUT_TIME,0);
					editor.putLong(PREF_TOTAL_INTERNET_CUT_TIME,0);
					editor.commit();

				}

			}


		}else{
			// On a set reset day only the cut start time is cleared, and the running total is
			// kept.
			if(resetDate.equalsIgnoreCase(monthStart)){
				String deleteString="date != ?";
				db.delete("UtilizationByApplication", deleteString, new String[]{date});
				db.delete("UtilizationByDevices", deleteString, new String[]{date});
				Editor editor =sharedPreferences.edit();
				editor.putLong(PREF_START_INTERNET_CUT_TIME,0);
				editor.commit();
			}

		}
	}






	/**
	 * Handles each installed app that holds the INTERNET permission. It reads the app UID's
	 * traffic counters, turns them into a value for the current six-hour bucket, and inserts or
	 * updates today's row. Wi-Fi and mobile values both come from the same UID counters; whether a
	 * mobile network is present only decides which pair of columns gets them and which pair gets
	 * 0.
	 */
	private void getInstalledAppsFromDevice(Context context){
		PackageManager pm =	context.getPackageManager();
		Date dates = new Date();

		final List<ApplicationInfo> packages =pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(pm.checkPermission(android.Manifest.permission.INTERNET, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED){




				int uid=packageInfo.uid;
				// Apps whose counters the platform cannot report are skipped.
				if((TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED) && (TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED)){

					// appExist loads today's stored bucket values into the _0to6... fields as a
					// side effect, and the subtraction below reads them. With no row today they
					// are 0.
					if(!appExist(uid, packageInfo.loadLabel(context.getPackageManager()).toString(), context)){
						// Example for the 0 to 6 bucket: a counter of 5000 received bytes and a
						// stored 1000 give 4000. Each later bucket subtracts the new earlier
						// values plus its own stored one.
						_0to6WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-_0to6WIFIDOWNLOAD;
						_6to12WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD);
						_12to18WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD+_12to18WIFIDOWNLOAD);
						_18to24WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD+_12to18WIFIDOWNLOAD+_18to24WIFIDOWNLOAD);

						_0to6WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-_0to6WIFIUPLOAD;
						_6to12WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD);
						_12to18WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD+_12to18WIFIUPLOAD);
						_18to24WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD+_12to18WIFIUPLOAD+_18to24WIFIUPLOAD);

						// Only the bucket for the current hour is written, and only when its
						// download or upload is above 0.
						if((dates.getHours() >=0 )&&(dates.getHours() <6)){
							if((_0to6WIFIDOWNLOAD>0)||(_0to6WIFIUPLOAD>0)){
								// When a mobile network is present, the values go to the mobile
								// columns and the Wi-Fi columns get 0; otherwise the reverse.
								if(Utility.mobileNetworkAvailable(context)){
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_0TO6WIFIDOWNLOAD","_0TO6WIFIUPLOAD","_0TO6MOBILEDOWNLOAD","_0TO6MOBILEUPLOAD",0,0,_0to6WIFIDOWNLOAD,_0to6WIFIUPLOAD);
								}else{
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_0TO6WIFIDOWNLOAD","_0TO6WIFIUPLOAD","_0TO6MOBILEDOWNLOAD","_0TO6MOBILEUPLOAD",_0to6WIFIDOWNLOAD,_0to6WIFIUPLOAD,0,0);
								}

							}


						}
						if((dates.getHours() >=6 )&&(dates.getHours() <12)){
							if((_6to12WIFIDOWNLOAD>0)||(_6to12WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_6to12WIFIDOWNLOAD","_6to12WIFIUPLOAD","_6to12MOBILEDOWNLOAD","_6to12MOBILEUPLOAD",0,0,_6to12WIFIDOWNLOAD,_6to12WIFIUPLOAD);
								}else{
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_6to12WIFIDOWNLOAD","_6to12WIFIUPLOAD","_6to12MOBILEDOWNLOAD","_6to12MOBILEUPLOAD",_6to12WIFIDOWNLOAD,_6to12WIFIUPLOAD,0,0);
								}
							}

						}
						if((dates.getHours() >=12 )&&(dates.getHours() <18)){
							if((_12to18WIFIDOWNLOAD>0)||(_12to18WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_12to18WIFIDOWNLOAD","_12to18WIFIUPLOAD","_12to18MOBILEDOWNLOAD","_12to18MOBILEUPLOAD",0,0,_12to18WIFIDOWNLOAD,_12to18WIFIUPLOAD);
								}else{
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_12to18WIFIDOWNLOAD","_12to18WIFIUPLOAD","_12to18MOBILEDOWNLOAD","_12to18MOBILEUPLOAD",_12to18WIFIDOWNLOAD,_12to18WIFIUPLOAD,0,0);
								}

							}

						}
						if((dates.getHours() >=18 )&&(dates.getHours() <24)){
							if((_18to24WIFIDOWNLOAD>0)||(_18to24WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_18to24WIFIDOWNLOAD","_18to24WIFIUPLOAD","_18to24MOBILEDOWNLOAD","_18to24MOBILEUPLOAD",0,0,_18to24WIFIDOWNLOAD,_18to24WIFIUPLOAD);
								} else{
									addEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_18to24WIFIDOWNLOAD","_18to24WIFIUPLOAD","_18to24MOBILEDOWNLOAD","_18to24MOBILEUPLOAD",_18to24WIFIDOWNLOAD,_18to24WIFIUPLOAD,0,0);
								}

							}

						}
					}else{
						// Computes the same values as the branch above, but writes them with
						// updateEvent because a matching row for today exists.
						_0to6WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-_0to6WIFIDOWNLOAD;
						_6to12WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD);
						_12to18WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD+_12to18WIFIDOWNLOAD);
						_18to24WIFIDOWNLOAD=TrafficStats.getUidRxBytes(uid)-(_0to6WIFIDOWNLOAD+_6to12WIFIDOWNLOAD+_12to18WIFIDOWNLOAD+_18to24WIFIDOWNLOAD);

						_0to6WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-_0to6WIFIUPLOAD;
						_6to12WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD);
						_12to18WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD+_12to18WIFIUPLOAD);
						_18to24WIFIUPLOAD=TrafficStats.getUidTxBytes(uid)-(_0to6WIFIUPLOAD+_6to12WIFIUPLOAD+_12to18WIFIUPLOAD+_18to24WIFIUPLOAD);

						if((dates.getHours() >=0 )&&(dates.getHours() <6)){
							if((_0to6WIFIDOWNLOAD>0)||(_0to6WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_0TO6WIFIDOWNLOAD","_0TO6WIFIUPLOAD","_0TO6MOBILEDOWNLOAD","_0TO6MOBILEUPLOAD",0,0,_0to6WIFIDOWNLOAD,_0to6WIFIUPLOAD);
								}else{
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_0TO6WIFIDOWNLOAD","_0TO6WIFIUPLOAD","_0TO6MOBILEDOWNLOAD","_0TO6MOBILEUPLOAD",_0to6WIFIDOWNLOAD,_0to6WIFIUPLOAD,0,0);
								}
							}

						}
						if((dates.getHours() >=6 )&&(dates.getHours() <12)){
							if((_6to12WIFIDOWNLOAD>0)||(_6to12WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_6to12WIFIDOWNLOAD","_6to12WIFIUPLOAD","_6to12MOBILEDOWNLOAD","_6to12MOBILEUPLOAD",0,0,_6to12WIFIDOWNLOAD,_6to12WIFIUPLOAD);
								} else{
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_6to12WIFIDOWNLOAD","_6to12WIFIUPLOAD","_6to12MOBILEDOWNLOAD","_6to12MOBILEUPLOAD",_6to12WIFIDOWNLOAD,_6to12WIFIUPLOAD,0,0);
								}


							}

						}
						if((dates.getHours() >=12 )&&(dates.getHours() <18)){
							if((_12to18WIFIDOWNLOAD>0)||(_12to18WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_12to18WIFIDOWNLOAD","_12to18WIFIUPLOAD","_12to18MOBILEDOWNLOAD","_12to18MOBILEUPLOAD",0,0,_12to18WIFIDOWNLOAD,_12to18WIFIUPLOAD);
								} else{
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_12to18WIFIDOWNLOAD","_12to18WIFIUPLOAD","_12to18MOBILEDOWNLOAD","_12to18MOBILEUPLOAD",_12to18WIFIDOWNLOAD,_12to18WIFIUPLOAD,0,0);
								}


							}

						}
						if((dates.getHours() >=18 )&&(dates.getHours() <24)){
							if((_18to24WIFIDOWNLOAD>0)||(_18to24WIFIUPLOAD>0)){
								if(Utility.mobileNetworkAvailable(context)){
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_18to24WIFIDOWNLOAD","_18to24WIFIUPLOAD","_18to24MOBILEDOWNLOAD","_18to24MOBILEUPLOAD",0,0,_18to24WIFIDOWNLOAD,_18to24WIFIUPLOAD);
								} else{
									updateEvent(uid, packageInfo.loadLabel(context.getPackageManager()).toString().trim(),"_18to24WIFIDOWNLOAD","_18to24WIFIUPLOAD","_18to24MOBILEDOWNLOAD","_18to24MOBILEUPLOAD",_18to24WIFIDOWNLOAD,_18to24WIFIUPLOAD,0,0);
								}


							}

						}
					}






				}
			}	
		}
	}

	/**
	 * Inserts a new row for the app and today, holding the uid, encoded name, date key, week and
	 * weekday plus the four given bucket columns; this insert sets no other bucket columns.
	 */
	private void addEvent(int uid,String appName,String columnWifiDownload,String columnWifiUpload,String columnMobileDownload,String columnMobileUpload,float wifiDownload,float wifiUpload,float mobileDownload,float mobileUpload){
		// Encoded the same way as the updateEvent and appExist lookups, so the stored name matches
		// them.
		String encodedName=encode(appName);
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("appname",encodedName);
		values.put("date",str_date);
		values.put("week",currentWeek);
		values.put("dayofweek", today);
		values.put(columnWifiDownload,wifiDownload);
		values.put(columnWifiUpload,wifiUpload);
		values.put(columnMobileDownload,mobileDownload);
		values.put(columnMobileUpload,mobileUpload);

		db.insert("UtilizationByApplication", null, values);



	}

	/**
	 * Overwrites the four named columns; unlike addEvent, it leaves uid, week and weekday as they
	 * are stored.
	 */
	private void updateEvent(int uid,String appName,String columnWifiDownload,String columnWifiUpload,String columnMobileDownload,String columnMobileUpload,float wifiDownload,float wifiUpload,float mobileDownload,float mobileUpload){
		ContentValues values=new ContentValues();
		String updateString="appname = ? AND date = ?";
		values.put(columnWifiDownload,wifiDownload);
		values.put(columnWifiUpload,wifiUpload);
		values.put(columnMobileDownload,mobileDownload);
		values.put(columnMobileUpload,mobileUpload);
		// Only the app's row for today, by its encoded name, receives the new values.
		db.update("UtilizationByApplication", values, updateString, new String[]{encode(appName), str_date});	
	}


	/**
	 * Returns whether today's row for this app exists with a week number and weekday text equal to
	 * the current run's. The query already matches name and date, so false with a row present
	 * means the week or weekday differs, and the caller then inserts another row.
	 */
	public boolean appExist(int uid,String appName,Context context){

		boolean rowExistflag=false;
		String encodedName=encode(appName);
		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE " 
				+ "appname = ? AND date = ?;";
		// No values of another app or another day are left for the caller to subtract.
		_0to6WIFIDOWNLOAD=_6to12WIFIDOWNLOAD=_12to18WIFIDOWNLOAD=_18to24WIFIDOWNLOAD=0;
		_0to6WIFIUPLOAD=_6to12WIFIUPLOAD=_12to18WIFIUPLOAD=_18to24WIFIUPLOAD=0;


		// Reopens the database by the old handle's path if the connection has been closed.
		if(!db.isOpen()){
			db = context.openOrCreateDatabase(db.getPath() , SQLiteDatabase.OPEN_READWRITE, null);

		}
		// Columns are read by position: 2 name, 3 week, 4 date, 5 weekday, 6 to 9 Wi-Fi download
		// and 10 to 13 Wi-Fi upload, so the table's column order must match. If several rows
		// match, the last one sets both the flag and the loaded values.
		Cursor cursor = db.rawQuery(selectQuery,new String[]{encodedName, str_date});
		while (cursor.moveToNext()) {
			appNameFromDB=cursor.getString(2);
			weekFromDB=cursor.getInt(3);
			dateFromDB=cursor.getString(4);
			String day=cursor.getString(5);

			_0to6WIFIDOWNLOAD=cursor.getFloat(6);
			_6to12WIFIDOWNLOAD=cursor.getFloat(7);
			_12to18WIFIDOWNLOAD=cursor.getFloat(8);
			_18to24WIFIDOWNLOAD=cursor.getFloat(9);


			_0to6WIFIUPLOAD=cursor.getFloat(10);
			_6to12WIFIUPLOAD=cursor.getFloat(11);
			_12to18WIFIUPLOAD=cursor.getFloat(12);
			_18to24WIFIUPLOAD=cursor.getFloat(13);


			if((encodedName.equals(appNameFromDB))&&(dateFromDB.equals(str_date))&&(day.equalsIgnoreCase(today))&&(weekFromDB==currentWeek)){
				rowExistflag=true;
			} else{
				rowExistflag=false;
			}
		}

		cursor.close();
		return rowExistflag;
	}

	//	RECORD INSERTION IN DEVICES TABLE AND CALCULATIONS FOR TOTAL UTILIZATION PER DAY


	public synchronized boolean recordExist(Context context,String currentDate){
		// Loads today's device row, turns its stored buckets into deltas against the current
		// counters, and reports whether a row was found. With no row, the device fields keep their
		// earlier values, and the caller inserts fresh counters instead of reading them.
		boolean rowExistflag=false;
		String selectQuery = "SELECT * FROM UtilizationByDevices WHERE " 
				+ "date = ?;";

		// Columns are read by position: 2 date, 4 to 7 Wi-Fi download, 8 to 11 Wi-Fi upload, 12 to
		// 15 mobile download, and 16 to 19 mobile upload.
		Cursor cursor = db.rawQuery(selectQuery,new String[]{currentDate});
		while (cursor.moveToNext()) {
			String date=cursor.getString(2);


			_0to6WIFIDOWNLOADDDEVICE=cursor.getFloat(4);
			_6to12WIFIDOWNLOADDEVICE=cursor.getFloat(5);
			_12to18WIFIDOWNLOADDEVICE=cursor.getFloat(6);
			_18to24WIFIDOWNLOADDEVICE=cursor.getFloat(7);
			_0to6WIFIUPLOADDEVICE=cursor.getFloat(8);
			_6to12WIFIUPLOADDEVICE=cursor.getFloat(9);
			_12to18WIFIUPLOADDEVICE=cursor.getFloat(10);
			_18to24WIFIUPLOADDEVICE=cursor.getFloat(11);

			_0to6MOBILEDOWNLOADDEVICE=cursor.getFloat(12);
			_6to12MOBILEDOWNLOADDEVICE=cursor.getFloat(13);
			_12to18MOBILEDOWNLOADDEVICE=cursor.getFloat(14);
			_18to24MOBILEDOWNLOADDEVICE=cursor.getFloat(15);

			_0to6MOBILEUPLOADDEVICE=cursor.getFloat(16);
			_6to12MOBILEUPLOADDEVICE=cursor.getFloat(17);
			_12to18MOBILEUPLOADDEVICE=cursor.getFloat(18);
			_18to24MOBILEUPLOADDEVICE=cursor.getFloat(19);

			// Example: stored 0-6 download 1000 and a Wi-Fi count (total less mobile) of 1500 bytes
			// gives 500. The following buckets subtract the already updated earlier buckets plus
			// their own stored value.
			_0to6WIFIDOWNLOADDDEVICE=(TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes())-_0to6WIFIDOWNLOADDDEVICE;
			_6to12WIFIDOWNLOADDEVICE=(TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes())-(_0to6WIFIDOWNLOADDDEVICE+_6to12WIFIDOWNLOADDEVICE);
			_12to18WIFIDOWNLOADDEVICE=(TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes())-(_0to6WIFIDOWNLOADDDEVICE+_6to12WIFIDOWNLOADDEVICE+_12to18WIFIDOWNLOADDEVICE);
			_18to24WIFIDOWNLOADDEVICE=(TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes())-(_0to6WIFIDOWNLOADDDEVICE+_6to12WIFIDOWNLOADDEVICE+_12to18WIFIDOWNLOADDEVICE+_18to24WIFIDOWNLOADDEVICE);
			_0to6WIFIUPLOADDEVICE=(TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes())-_0to6WIFIUPLOADDEVICE;
			_6to12WIFIUPLOADDEVICE=(TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes())-(_0to6WIFIUPLOADDEVICE+_6to12WIFIUPLOADDEVICE);
			_12to18WIFIUPLOADDEVICE=(TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes())-(_0to6WIFIUPLOADDEVICE+_6to12WIFIUPLOADDEVICE+_12to18WIFIUPLOADDEVICE);
			_18to24WIFIUPLOADDEVICE=(TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes())-(_0to6WIFIUPLOADDEVICE+_6to12WIFIUPLOADDEVICE+_12to18WIFIUPLOADDEVICE+_18to24WIFIUPLOADDEVICE);

			// daily Mobiles
			_0to6MOBILEDOWNLOADDEVICE=TrafficStats.getMobileRxBytes()-_0to6MOBILEDOWNLOADDEVICE;
			// The mobile buckets follow the same pattern, using only the mobile counters.
			_6to12MOBILEDOWNLOADDEVICE=TrafficStats.getMobileRxBytes()-(_0to6MOBILEDOWNLOADDEVICE+_6to12MOBILEDOWNLOADDEVICE);
			_12to18MOBILEDOWNLOADDEVICE=TrafficStats.getMobileRxBytes()-(_0to6MOBILEDOWNLOADDEVICE+_6to12MOBILEDOWNLOADDEVICE+_12to18MOBILEDOWNLOADDEVICE);
			_18to24MOBILEDOWNLOADDEVICE=TrafficStats.getMobileRxBytes()-(_0to6MOBILEDOWNLOADDEVICE+_6to12MOBILEDOWNLOADDEVICE+_12to18MOBILEDOWNLOADDEVICE+_18to24MOBILEDOWNLOADDEVICE);

			_0to6MOBILEUPLOADDEVICE=TrafficStats.getMobileTxBytes()-_0to6MOBILEUPLOADDEVICE;
			_6to12MOBILEUPLOADDEVICE=TrafficStats.getMobileTxBytes()-(_0to6MOBILEUPLOADDEVICE+_6to12MOBILEUPLOADDEVICE);
			_12to18MOBILEUPLOADDEVICE=TrafficStats.getMobileTxBytes()-(_0to6MOBILEUPLOADDEVICE+_6to12MOBILEUPLOADDEVICE+_12to18MOBILEUPLOADDEVICE);
			_18to24MOBILEUPLOADDEVICE=TrafficStats.getMobileTxBytes()-(_0to6MOBILEUPLOADDEVICE+_6to12MOBILEUPLOADDEVICE+_12to18MOBILEUPLOADDEVICE+_18to24MOBILEUPLOADDEVICE);




			// The query already filters by date, so any row it returns sets the flag.
			if(date.equals(currentDate)){
				rowExistflag=true;
			} else{
				rowExistflag=false;
			}
		}

		cursor.close();

		return rowExistflag;

	}

	/**
	 * Overwrites the four columns in today's device row; it is called only after recordExist has
	 * put deltas in the fields.
	 */
	private synchronized void updateDeviceTable(String columnWifiDownload,String columnWifiUpload,String columnMobileDownload,String columnMobileUpload,float wifiDownload,float wifiUpload,float mobileDownload,float mobileUpload){

		String updateString="date = ?";

		ContentValues values=new ContentValues();
		values.put(columnWifiDownload,wifiDownload);
		values.put(columnWifiUpload,wifiUpload);
		values.put(columnMobileDownload,mobileDownload);
		values.put(columnMobileUpload,mobileUpload);

		db.update("UtilizationByDevices", values, updateString, new String[]{str_date});	  

	}
	/**
	 * Starts today's device row with the counters since boot in the current bucket's columns; the
	 * next run's recordExist then measures against them.
	 */
	private synchronized void addInDeviceTable(String columnWifiDownload,String columnWifiUpload,String columnMobileDownload,String columnMobileUpload,float wifiDownload,float wifiUpload,float mobileDownload,float mobileUpload){

		ContentValues values=new ContentValues();
		values.put("date", str_date);
		values.put("week", currentWeek);
		values.put("dayofweek", today);
		values.put(columnWifiDownload,wifiDownload);
		values.put(columnWifiUpload,wifiUpload);
		values.put(columnMobileDownload,mobileDownload);
		values.put(columnMobileUpload,mobileUpload);

		db.insert("UtilizationByDevices", null, values);



	}




	/**
	 * Picks the bucket for the current hour. With no device row for today it inserts one;
	 * otherwise it updates when any of the four deltas is above 0. Example: at hour 14 only the 12
	 * to 18 block runs, where the day's first run inserts and later runs update.
	 */
	synchronized void insertUpdateDailyDeviceRecords(Context context){
		Date date = new Date();
		if((date.getHours() >=0 )&&(date.getHours() <6)){
			if(!recordExist(context, str_date)){
				addInDeviceTable("_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD","_0TO6MOBILEUPLOAD", (TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes()),TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			} else{
				if((_0to6WIFIDOWNLOADDDEVICE>0)||(_0to6WIFIUPLOADDEVICE>0)||(_0to6MOBILEDOWNLOADDEVICE>0)||(_0to6MOBILEUPLOADDEVICE>0)){
					updateDeviceTable("_0TO6WIFIDOWNLOAD", "_0TO6WIFIUPLOAD", "_0TO6MOBILEDOWNLOAD", "_0TO6MOBILEUPLOAD", _0to6WIFIDOWNLOADDDEVICE, _0to6WIFIUPLOADDEVICE, _0to6MOBILEDOWNLOADDEVICE, _0to6MOBILEUPLOADDEVICE);
				}
			}
		}
		if((date.getHours() >=6 )&&(date.getHours() <12)){
			if(!recordExist(context, str_date)){
				addInDeviceTable("_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD","_6to12MOBILEUPLOAD", (TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			} else{
				if((_6to12WIFIDOWNLOADDEVICE>0)||(_6to12WIFIUPLOADDEVICE>0)||(_6to12MOBILEDOWNLOADDEVICE>0)||(_6to12MOBILEUPLOADDEVICE>0)){
					updateDeviceTable("_6to12WIFIDOWNLOAD", "_6to12WIFIUPLOAD", "_6to12MOBILEDOWNLOAD", "_6to12MOBILEUPLOAD", _6to12WIFIDOWNLOADDEVICE, _6to12WIFIUPLOADDEVICE, _6to12MOBILEDOWNLOADDEVICE, _6to12MOBILEUPLOADDEVICE);
				}
			}
		}

		if((date.getHours() >=12 )&&(date.getHours() <18)){
			if(!recordExist(context, str_date)){
				addInDeviceTable("_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD","_12to18MOBILEUPLOAD", (TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			} else{
				if((_12to18WIFIDOWNLOADDEVICE>0)||(_12to18WIFIUPLOADDEVICE>0)||(_12to18MOBILEDOWNLOADDEVICE>0)||(_12to18MOBILEUPLOADDEVICE>0)){
					updateDeviceTable("_12to18WIFIDOWNLOAD", "_12to18WIFIUPLOAD", "_12to18MOBILEDOWNLOAD", "_12to18MOBILEUPLOAD", _12to18WIFIDOWNLOADDEVICE, _12to18WIFIUPLOADDEVICE, _12to18MOBILEDOWNLOADDEVICE, _12to18MOBILEUPLOADDEVICE);
				}
			}
		}
		if((date.getHours() >=18 )&&(date.getHours() <24)){
			if(!recordExist(context, str_date)){
				addInDeviceTable("_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD","_18to24MOBILEUPLOAD", (TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes()), (TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes()), TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
			} else{
				if((_18to24WIFIDOWNLOADDEVICE>0)||(_18to24WIFIUPLOADDEVICE>0)||(_18to24MOBILEDOWNLOADDEVICE>0)||(_18to24MOBILEUPLOADDEVICE>0)){
					updateDeviceTable("_18to24WIFIDOWNLOAD", "_18to24WIFIUPLOAD", "_18to24MOBILEDOWNLOAD", "_18to24MOBILEUPLOAD", _18to24WIFIDOWNLOADDEVICE, _18to24WIFIUPLOADDEVICE, _18to24MOBILEDOWNLOADDEVICE, _18to24MOBILEUPLOADDEVICE);
				}
			}
		}
	}




	/*
	 * Method to calculate total mobile utilization since the start date
	 */
	synchronized void getMonthlyRecords(Context context){
		String date="";

		Date timeUsedStart=null;
		long totalConsumption=0;
		// The date keys from the start date to today; null takes in every row.
		HashSet<String> days=null;

		// Uses the same pattern as str_date, so the day set can match the stored date values.
		SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMMdd");
		if(reset>0){

			// An empty or unparsable value leaves timeUsedStart null.
			String startDate=sharedPreferences.getString(PREF_TIMEUSED_START_DATE, "");

			// Parses the start date in the layout Date.toString produces, such as a three-letter
			// weekday, month, day, time, zone and year, in English whatever the locale.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
			try {
				timeUsedStart = formatter.parse(startDate);
			} catch (Exception e) {
				e.printStackTrace();
			}


			Calendar calendar = Calendar.getInstance();
			// If the preference is missing or does not parse, the count starts today.
			if(timeUsedStart!=null){
				calendar.setTime(timeUsedStart);
			}
			// The keys name their month, so they don't sort as text: each day's key is listed.
			days=new HashSet<String>();
			// Adds one key a day, starting from the start time. The calendar keeps the start's
			// time of day, so with a start at 10:00 and now at 09:00 two days later it adds the
			// start day and the next one, and today's key joins once 10:00 passes.
			for(;!calendar.getTime().after(new Date());calendar.add(Calendar.DATE,1)){
				date=date_format.format(calendar.getTime());
				days.add(date);
			}

		}

		for(int i =0;i<totalWeeksInCurrentMonth;i++){
			{
				// Every pass runs the same queries, so each pass sums the total afresh.
				totalConsumption=0;
				// Makes four passes, one for each bucket; each pass adds that bucket's mobile
				// download and upload over the counted dates.
				for(int j=0;j<wifiDownloadColumns.length;j++){


					// One sum a date; with reset at 0 every stored date counts.
					String selectQuery1 = "SELECT date, SUM(" +mobileDownloadColumns[j]+ ") FROM UtilizationByDevices GROUP BY date;";
					// Example: two counted dates holding 300 and 200 in a bucket's mobile download
					// column add 500 to the total.
					Cursor cursor =db.rawQuery(selectQuery1, null);
					long d=0;
					while (cursor.moveToNext()) {
						if(days==null||days.contains(cursor.getString(0)))
							d=d+cursor.getLong(1);
					}
					totalConsumption=totalConsumption+d;
					cursor.close();

					selectQuery1 = "SELECT date, SUM(" +mobileUploadColumns[j]+ ") FROM UtilizationByDevices GROUP BY date;";
					cursor =db.rawQuery(selectQuery1, null);
					d=0;
					while (cursor.moveToNext()) {
						if(days==null||days.contains(cursor.getString(0)))
							d=d+cursor.getLong(1);
					}
					totalConsumption=totalConsumption+d;
					cursor.close();

				}

			}
		}
		Editor editor=sharedPreferences.edit();
		// Stored as an absolute value, so a negative sum is saved as positive.
		editor.putLong(PREF_TOTAL_CONSUMPTION, Math.abs(totalConsumption));
		editor.commit();
	}



	/**
	 * URL-encodes the name as UTF-8, so a space becomes a plus sign and My App is stored as
	 * My+App. Every insert, update and lookup encodes the name this same way, so stored names
	 * match. If encoding throws, the exception is printed and the result stays empty.
	 */
	public String encode(String text){
		String result="";
		try {
			result = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
