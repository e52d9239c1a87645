/*
 * Lists apps that hold the INTERNET permission and appear in the UtilizationByApplication table
 * for the time frame saved in shared preferences, each with this month's total mobile traffic.
 * onCreate builds the date key and the week numbers, then starts GettingRecords. Off the UI
 * thread, one of the three get…UsesApps queries collects each distinct app name, and
 * getMonthlyRecords appends that app's usage to a parallel list. getInstalledAppsFromDataBase then
 * matches installed app labels against those names and posts SUCCESS to the handler, which fills
 * the list view on the UI thread. Choosing a new time frame saves it and restarts the activity.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataPlanCalculator extends Activity implements Constants
{
	/**
	 * Message code that getInstalledAppsFromDataBase sends to the handler once
	 * applicationListUsingBandwidth is built.
	 */
	final int						SUCCESS 				= 1;
	static SharedPreferences		sharedPreferences;
	EventDataSQLHelper				eventsData;
	Cursor							cursor;
	float							_0to6WIFIDOWNLOAD		= 0;
	float							_6to12WIFIDOWNLOAD		= 0;
	float							_12to18WIFIDOWNLOAD		= 0;
	float							_18to24WIFIDOWNLOAD		= 0;
														
	float							_0to6WIFIUPLOAD			= 0;
	float							_6to12WIFIUPLOAD		= 0;
	float							_12to18WIFIUPLOAD		= 0;
	float							_18to24WIFIUPLOAD		= 0;
														
	float							_0to6WIFIDOWNLOADDDEVICE			= 0;
	float							_6to12WIFIDOWNLOADDEVICE			= 0;
	float							_12to18WIFIDOWNLOADDEVICE			= 0;
	float							_18to24WIFIDOWNLOADDEVICE			= 0;
														
	float							_0to6WIFIUPLOADDEVICE				= 0;
	float							_6to12WIFIUPLOADDEVICE				= 0;
	float							_12to18WIFIUPLOADDEVICE				= 0;
	float							_18to24WIFIUPLOADDEVICE				= 0;
														
	float							_0to6MOBILEDOWNLOADDEVICE			= 0;
	float							_6to12MOBILEDOWNLOADDEVICE			= 0;
	float							_12to18MOBILEDOWNLOADDEVICE			= 0;
	float							_18to24MOBILEDOWNLOADDEVICE			= 0;

	float							_0to6MOBILEUPLOADDEVICE				= 0;
	float							_6to12MOBILEUPLOADDEVICE			= 0;
	float							_12to18MOBILEUPLOADDEVICE			= 0;
	float							_18to24MOBILEUPLOADDEVICE			= 0;
														
	float							uidFromDB				= 0;
	int								yearFromDB				= 0;
	int								weekFromDB				= 0;
	int								dayFromDb				= 0;
	int								totalWeeksInCurrentMonth	= 0;
	int								currentWeek				= 0;
														
														
	String							appNameFromDB			= "";
	String							dateFromDB				= "";
	String							str_date				= "";
	String							today					= "";
														
	String							timeFrame				= "";
														
														
	Button							headerButton;
	Button							timeFrameButton;
	ListView						listView;
														
	Handler							handler;
	ProgressDialog					progressdialog;
	AlertDialog						alert;
														
	/**
	 * The rows the list view shows, in the order their installed apps were matched; each item
	 * click sends the item at the same position to AppDetails.
	 */
	ArrayList<PInfo>					applicationListUsingBandwidth	= new ArrayList<PInfo>();
	/**
	 * Holds each distinct decoded name once, in query order; uidArrayList and usageByArrayList get
	 * exactly one entry per name, so index i refers to the same app in all three lists.
	 */
	ArrayList<String>				appNameArrayList			= new ArrayList<String>();
	ArrayList<Float>					uidArrayList				= new ArrayList<Float>();
	ArrayList<Float>					usageByArrayList			= new ArrayList<Float>();
	
	/**
	 * These are the four six-hour mobile buckets. The loops in getMonthlyRecords walk both arrays
	 * with mobileDownloadColumns.length, so the two arrays must stay the same length.
	 */
	String						mobileDownloadColumns[] = new String[]{"_0TO6MOBILEDOWNLOAD","_6to12MOBILEDOWNLOAD","_12to18MOBILEDOWNLOAD","_18to24MOBILEDOWNLOAD"};
	/**
	 * The same four buckets for upload, read in getMonthlyRecords at the download loop's indices.
	 */
	String						mobileUploadColumns[]  = new String[]{"_0TO6MOBILEUPLOAD","_6to12MOBILEUPLOAD","_12to18MOBILEUPLOAD","_18to24MOBILEUPLOAD"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dataplancalculator);
		eventsData = new EventDataSQLHelper(this);
		
		// Get today date
		Date date = new Date();
		
		// Year, abbreviated month name and two-digit day; the daily query compares this exactly
		// with the date column, and its first part matches the "yyyyMMM" prefix that the weekly
		// and monthly LIKE queries use.
		str_date = DateFormat.format("yyyyMMMdd", date).toString();
		
		// Get Day
		SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
		today = outFormat.format(date);
		
		Calendar cal = Calendar.getInstance();
		// Get week
		currentWeek = cal.get(Calendar.WEEK_OF_MONTH);
		// Number of weeks this month spans; getMonthlyRecords sums weeks 1 up to this value.
		totalWeeksInCurrentMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
		SimpleDateFormat month_date = new SimpleDateFormat("dd MMMMMMMMM yyyy");
		String month_name = month_date.format(cal.getTime());
		// Move Calendar to the first day of this week
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		
		headerButton = (Button)findViewById(R.id.header);
		headerButton.setText(month_name);
		timeFrameButton = (Button)findViewById(R.id.timeframe);
		timeFrameButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showTimeFrame();
			}
		});
		// Get App Shared Preferences
		sharedPreferences = getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		// With the empty default, or any value other than the three names, doInBackground runs no
		// query and the list view never gets an adapter.
		timeFrame = sharedPreferences.getString(PREF_TIME_FRAME, "");

		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	Intent intent = new Intent(DataPlanCalculator.this, AppDetails.class);
            	// The matched PInfo is passed whole to AppDetails.
            	intent.putExtra("PInfo", applicationListUsingBandwidth.get(position));
            	startActivity(intent);
            	// Finishing here keeps this list out of the back stack once AppDetails is open.
            	finish();
            }
        });
		
		// Created on the UI thread in onCreate, so handleMessage runs there even though SUCCESS is
		// sent from the AsyncTask's background thread.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{	
				switch (msg.what)
				{
					case SUCCESS:
					{
						// The adapter wraps the list that the background task has already filled;
						// it is set once per load.
						ArrayAdapter<PInfo> adapter  = new InteractiveArrayAdapter(DataPlanCalculator.this, applicationListUsingBandwidth);
						listView.setAdapter(adapter);
						break;
					}
				}
			}
		};
		GettingRecords gettingRecords = new GettingRecords();
		gettingRecords.execute(new Void[0]);
		
	}

	/**
	 * OK closes the activity as well as the dialog.
	 */
	void showAlert(String msg)
	{

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Droid SaveNet");
		alert.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).show();
	}

	/**
	 * Loads the rows whose date equals currentDate exactly. Column 1 is read as the uid and column
	 * 2 as the URL-encoded app name. The first row for each name adds its uid and name and,
	 * through getMonthlyRecords, one usage total. Later rows for the same name are skipped, which
	 * keeps the three lists aligned. The method always returns true.
	 */
	boolean getDailyUsesApps(String currentDate, Context context)
	{
		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE date = '" + currentDate +"' ;";

		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		while (cursor.moveToNext())
		{
			float uid = cursor.getFloat(1);
			String appName = cursor.getString(2);
			// Names are stored URL-encoded, so they are decoded before they are compared and
			// shown.
			appName = decode(appName);
			if(!appNameArrayList.contains(appName))
			{
				uidArrayList.add(uid);
				appNameArrayList.add(appName);
				getMonthlyRecords(context, appName);
			}
		}
		cursor.close();
		db.close();
		return true;
	}
	
	
	
	/**
	 * Reverses encode: "%xx" escapes become UTF-8 characters and "+" becomes a space. The method
	 * returns "" only if UTF-8 is reported unsupported.
	 */
	public String decode(String text)
	{
		String result = "";

		try
		{
			result = URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same collection as getDailyUsesApps, but over every row of this month whose week column
	 * equals currentWeek.
	 */
	boolean getWeeklyUsesApps(Context context)
	{
		// The week is compared as quoted text, and the date pattern is bound as a parameter.
		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE week = '" + String.valueOf(currentWeek) +"' AND date LIKE ? ;";
		

		SQLiteDatabase db = eventsData.getReadableDatabase();
		// The week number recurs every month, so the rows are kept to this month's dates.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { DateFormat.format("yyyyMMM", new Date()) + "%" });
		// looping through all rows and adding to list
		while (cursor.moveToNext())
		{
			float uid = cursor.getFloat(1);
			String appName = cursor.getString(2);
			appName = decode(appName);
			if(!appNameArrayList.contains(appName))
			{
				uidArrayList.add(uid);
				appNameArrayList.add(appName);
				getMonthlyRecords(context, appName);
			}
		}
		cursor.close();
		db.close();
		return true;
	}

	/**
	 * Same collection over every row whose date starts with this month's "yyyyMMM" prefix.
	 */
	boolean getMonthlyUsesApps(Context context)
	{

		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE date LIKE ?;";
		SQLiteDatabase db = eventsData.getReadableDatabase();
		// This month's rows: the keys start with the year and the month.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { DateFormat.format("yyyyMMM", new Date()) + "%" });
		// looping through all rows and adding to list
		while (cursor.moveToNext())
		{
			float uid = cursor.getFloat(1);
			String appName = cursor.getString(2);
			appName = decode(appName);
			if(!appNameArrayList.contains(appName))
			{
				uidArrayList.add(uid);
			
				appNameArrayList.add(appName);
				getMonthlyRecords(context, appName);
			}
			
		}
		cursor.close();
		db.close();
		return true;
	}
	
	
	/**
	 * For each installed app that holds INTERNET, the label is compared with every collected name,
	 * ignoring case. Each match becomes a PInfo holding the label, package name, PNG icon bytes,
	 * the app's uid and the usage total at the matched index. Two installed apps with the same
	 * label both produce entries.
	 */
	private void getInstalledAppsFromDataBase()
	{
		PackageManager packageManager = getPackageManager();
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo packageInfo:packages)
		{
			// Checks whether this package has been granted INTERNET; apps without it are never
			// shown.
			if (packageManager.checkPermission(android.Manifest.permission.INTERNET, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED)
            {
					int uid = packageInfo.uid;
					for(int i=0;i<appNameArrayList.size();i++)
					{
						if(appNameArrayList.get(i).equalsIgnoreCase(packageInfo.loadLabel(getPackageManager()).toString()))
						{
							PInfo newInfo = new PInfo();
		            		newInfo.setAppname(packageInfo.loadLabel(getPackageManager()).toString());
		            		newInfo.setPname(packageInfo.packageName);
		            		Drawable d = packageInfo.loadIcon(getPackageManager());
		            		
		            		// Adaptive and vector icons are no BitmapDrawable, so every icon is drawn into a bitmap.
		            		Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		            		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		            		d.draw(new Canvas(bitmap));
		            		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		            		// PNG is lossless, so the quality value of 100 does not change the
		            		// bytes.
		            		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		            		byte[] bitmapdata = stream.toByteArray();
		            		
		            		newInfo.setImage(bitmapdata);
		            		// The uid comes from the installed package, not from uidArrayList.
		            		newInfo.setUID(uid);
		            		
		            		// Index i is valid here because getMonthlyRecords appended one usage
		            		// for each name, in the same order as the names.
		            		newInfo.setBandwidth(usageByArrayList.get(i));
		            		
		            		applicationListUsingBandwidth.add(newInfo);
						}
					}
            }
		}
		// Sent even when nothing matched, so the list view then gets an empty adapter.
		handler.sendEmptyMessage(SUCCESS);
	}
	
	
	
	/**
	 * Adds every mobile download and upload bucket of this month's rows for weeks 1 to
	 * totalWeeksInCurrentMonth. With 5 weeks that makes 5 × (4 + 4) = 40 queries.
	 */
	void getMonthlyRecords(Context context, String appName)
	{
		// The table stores names encoded, so the WHERE clause must use the encoded form that
		// decode reverses.
		String encodedName =  encode(appName);
		// One bound argument, reused by all the queries below, that limits the rows to this month.
		String[] month = { DateFormat.format("yyyyMMM", new Date()) + "%" };
		float download = 0;
		float upload = 0;
		SQLiteDatabase db = eventsData.getReadableDatabase();
		// The callers still read their cursor on this database: the close below releases only this hold.
		db.acquireReference();
		// Week numbers run from 1, so with totalWeeksInCurrentMonth = 5 the loop queries weeks 1
		// to 5.
		for (int i = 0; i < totalWeeksInCurrentMonth; i++)
		{
			for(int j=0;j<mobileDownloadColumns.length;j++)
			{
				String selectQuery = "SELECT SUM(" + mobileDownloadColumns[j] + ") FROM UtilizationByApplication WHERE appname = '" + encodedName +"' AND week = " + (i + 1) + " AND date LIKE ?;";
				Cursor cursor = db.rawQuery(selectQuery, month);
				// SUM returns a single row, so each query adds one value to the running total.
				while (cursor.moveToNext())
				{
					download = download + cursor.getFloat(0);
				}
				cursor.close();
			}
			// This loop is bounded by mobileDownloadColumns's length while it reads
			// mobileUploadColumns.
			for(int j=0;j<mobileDownloadColumns.length;j++)
			{
				String selectQuery = "SELECT SUM(" + mobileUploadColumns[j] + ") FROM UtilizationByApplication WHERE appname = '" + encodedName +"' AND week = " + (i + 1) + " AND date LIKE ?;";
				Cursor cursor = db.rawQuery(selectQuery, month);
				while (cursor.moveToNext())
				{
					upload = upload + cursor.getFloat(0);
				}
				cursor.close();
			}
		}
		// Appends exactly one entry per call, at the same index the caller has just given the app
		// name.
		usageByArrayList.add(Math.abs(download + upload));
		
		// Releases the reference taken above.
		db.close();
	}
	
	

	/**
	 * Turns spaces into "+" and other characters outside letters, digits and ".-*_" into "%xx"
	 * escapes, matching how names are stored.
	 */
	public String encode(String text)
	{
		String result = "";

		try
		{
			result = URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs the query for the stored time frame off the UI thread and shows a progress dialog while
	 * it works.
	 */
	class GettingRecords extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Built when the task is constructed, so the task must be created on the UI thread, as
		 * onCreate does.
		 */
		private final ProgressDialog dialog = new ProgressDialog(DataPlanCalculator.this);

		@Override
		protected void onPreExecute()
		{
			dialog.setMessage("Refreshing Apps ! Please Wait ...");
			dialog.show();
			// Cancelling only hides the dialog; the background query keeps running and still fills
			// the list.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					dialog.dismiss();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... unused)
		{
				// The three checks are independent and ignore case, so at most one of them matches
				// a given value.
				if(timeFrame.equalsIgnoreCase("Daily"))
		        {
		        	getDailyUsesApps(str_date,DataPlanCalculator.this);
		        	getInstalledAppsFromDataBase();
		        }
				if(timeFrame.equalsIgnoreCase("Weekly"))
		        {
		        	getWeeklyUsesApps(DataPlanCalculator.this);
		        	getInstalledAppsFromDataBase();
		        }
				if(timeFrame.equalsIgnoreCase("Monthly"))
		        {
		        	getMonthlyUsesApps(DataPlanCalculator.this);
		        	getInstalledAppsFromDataBase();
		        }	
			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Void unused)
		{
			// The check covers the case where the user has already cancelled the dialog.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}
	
	
	
	// Show Dialog to choose time frame
	public void showTimeFrame()
	{
		// The order must match the index saved as PREF_TIME_FRAME_POSITION, because that index
		// preselects the item next time.
		final String[] timeFrameArray = { "Daily", "Weekly", "Monthly"};
		
		sharedPreferences = getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		int selection = sharedPreferences.getInt(PREF_TIME_FRAME_POSITION, 0); // previously selected item of the single choice list
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Select a time frame.");
		ad.setSingleChoiceItems(timeFrameArray, selection, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Saves both the name, which doInBackground reads, and its index, which preselects
				// the choice here.
				editor.putString(PREF_TIME_FRAME, timeFrameArray[which]);
				editor.putInt(PREF_TIME_FRAME_POSITION, which);
				// commit writes synchronously, so the restarted activity reads the new value in
				// onCreate.
				editor.commit();
				alert.dismiss();
				// The activity restarts with its own intent, so onCreate reloads the list for the
				// new frame.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				
			}
		});
		// Kept in a field so the choice listener, which runs after show returns, can dismiss it.
		alert = ad.show();
		// Cancelling keeps the current frame and leaves the list as it is.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});
	}
}
