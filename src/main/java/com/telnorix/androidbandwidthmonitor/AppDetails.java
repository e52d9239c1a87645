/*
 * Shows one app's icon, name, total usage and a bar chart of its traffic, with the chart's data
 * taken from a database table. onCreate reads the saved time-frame string and picks one of three
 * loaders. Each loader fills the public static lists before the chart view is built and added to
 * the layout. Choosing a new time frame in the dialog saves it, clears the lists and restarts the
 * activity, so onCreate loads again. Pressing back also clears the lists and opens
 * DataPlanCalculator.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;
import com.telnorix.androidbandwidthmonitor.graph.BarChartDemo01View;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppDetails extends Activity implements Constants
{
	TextView monthlyDescriptionTextView;
	TextView monthlyUsageTextView;
	ImageView appIconImageView;
	TextView appNameTextView;
	Button headerButton;
	Button timeFrameButton;

	/**
	 * Shared by all instances. The daily loader adds four entries to each list, one per six-hour
	 * slot. The weekly loader adds one entry per matching row, and the monthly loader adds one per
	 * week. Only the weekly loader fills dayOfWeekArray.
	 */
	public static ArrayList<Float> downloadConsumptionList = new ArrayList<Float>();
	public static ArrayList<Float> uploadConsumptionList = new ArrayList<Float>();
	public static ArrayList<String> dayOfWeekArray = new ArrayList<String>();

	LinearLayout graphLayout;
	BarChartDemo01View mView;
	PInfo appInfo;
	Intent intent;
	TextView monthTextView;

	EventDataSQLHelper eventsData;

	ScrollView scrollView;

	/**
	 * These hold the per-slot values of the last row read. A new activity starts them at 0, so a
	 * day with no rows charts four zeros.
	 */
	float _0to6WIFIDOWNLOAD = 0,_6to12WIFIDOWNLOAD=0,_12to18WIFIDOWNLOAD=0,_18to24WIFIDOWNLOAD=0;
	float _0to6WIFIUPLOAD=0,_6to12WIFIUPLOAD=0,_12to18WIFIUPLOAD=0,_18to24WIFIUPLOAD=0;

	float wifiDownloadFromDB = 0,wifiUploadFromDB=0;
	float internetDownloadFromDB = 0,interUploadFromDB=0;

	float uidFromDB = 0;
	int yearFromDB = 0,monthFromDB=0,dayFromDb=0;
	String appNameFromDB="";

	static AlertDialog alert;

	static SharedPreferences sharedPreferences; 

	/**
	 * currentWeek filters the weekly query, and totalWeeksInCurrentMonth bounds the monthly loop.
	 * For a month that touches five calendar weeks, the bound is 5.
	 */
	int currentWeek =0;
	int totalWeeksInCurrentMonth = 0;

	/**
	 * Index j in getMonthlyRecords picks the same slot from each array. The order runs from the
	 * 0-to-6 slot up to the 18-to-24 slot.
	 */
	String wifiDownloadColumns[] = { 
			"_0TO6WIFIDOWNLOAD","_6to12WIFIDOWNLOAD","_12to18WIFIDOWNLOAD","_18to24WIFIDOWNLOAD"};

	String[] wifiUploadColumns = { 
			"_0TO6WIFIUPLOAD","_6to12WIFIUPLOAD","_12to18WIFIUPLOAD","_18to24WIFIUPLOAD"};

	String[] mobileDownloadColumns = { 
			"_0TO6MOBILEDOWNLOAD","_6to12MOBILEDOWNLOAD","_12to18MOBILEDOWNLOAD","_18to24MOBILEDOWNLOAD"};

	String[] mobileUploadColumns = { 
			"_0TO6MOBILEUPLOAD","_6to12MOBILEUPLOAD","_12to18MOBILEUPLOAD","_18to24MOBILEUPLOAD"};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_details);
		// A screen made again, as on rotation, loads its bars afresh.
		downloadConsumptionList.clear();
		uploadConsumptionList.clear();
		dayOfWeekArray.clear();
		appIconImageView=(ImageView) findViewById(R.id.image);
		appNameTextView=(TextView) findViewById(R.id.text);
		monthlyDescriptionTextView = (TextView)findViewById(R.id.monthly_usage);
		monthlyUsageTextView=(TextView) findViewById(R.id.usage);

		eventsData = new EventDataSQLHelper(AppDetails.this);

		Calendar cal = Calendar.getInstance();
		// Four or more M letters give the full month name, so the header reads as the month name
		// followed by the year.
		SimpleDateFormat month_date = new SimpleDateFormat("MMMMMMMMM yyyy");
		String month_name = month_date.format(cal.getTime());

		sharedPreferences = getSharedPreferences(APP_PREF_NAME,
				Context.MODE_PRIVATE);

		// With no saved value, the string is empty and matches none of the three checks below, so
		// no chart is added.
		String timeFrame = sharedPreferences.getString(PREF_TIME_FRAME, "");

		headerButton = (Button) findViewById(R.id.header);
		headerButton.setText(month_name);

		timeFrameButton = (Button) findViewById(R.id.timeframe);
		timeFrameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeFrame();

			}
		});

		SimpleDateFormat month = new SimpleDateFormat("MMMMMMMMM");
		String str_month = month.format(cal.getTime());

		intent=getIntent();
		// The caller must pass a PInfo under the "PInfo" extra. Its image bytes are decoded into
		// the icon bitmap.
		appInfo =(PInfo)intent.getSerializableExtra("PInfo");

		ByteArrayInputStream imageStream = new ByteArrayInputStream(appInfo.getImage());
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
		appIconImageView.setImageBitmap(bitmap);

		appNameTextView.setText(appInfo.getAppname());

		Date date = new Date();
		// Android's DateFormat with "MMM" gives the short month name. This string is compared for
		// equality with the date column in getDailyRecords.
		String currentDate = DateFormat.format("yyyyMMMdd",date).toString();

		cal.setTime(date);
		// WEEK_OF_MONTH depends on the locale's first day of the week. getActualMaximum gives the
		// number of week rows the month spans.
		currentWeek = cal.get(Calendar.WEEK_OF_MONTH);
		totalWeeksInCurrentMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);


		monthlyDescriptionTextView.setText("Data used in "+ str_month);
		monthlyUsageTextView.setText("");

		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);

		// Example: a bandwidth of 3145728 gives 3072 after one division. That is above 1024, so
		// the second division shows "3 MB". At most two fraction digits are kept.
		if(appInfo.getBandwidth()/1024.0 > 1024)
		{
			monthlyUsageTextView.setText(numberFormat.format(appInfo.getBandwidth()/1024.0/1024.0)+ " MB");
		}
		else
		{
			monthlyUsageTextView.setText(numberFormat.format(appInfo.getBandwidth()/1024.0)+ " KB");
		}

		// The strings match the dialog's choices, compared without case. Daily and weekly add the
		// chart only when their loader returns true, while monthly always adds it.
		if(timeFrame.equalsIgnoreCase("Daily"))
		{
			if(getDailyRecords(currentDate,appInfo.getAppname(),AppDetails.this)) {
				mView = new BarChartDemo01View(AppDetails.this,appInfo.getUID());
				graphLayout = (LinearLayout)findViewById(R.id.graphlayout);
				graphLayout.addView(mView);
				mView.removeChartTouchListener(null);
			}
		}

		if(timeFrame.equalsIgnoreCase("Monthly"))
		{
			getMonthlyRecords(appInfo.getAppname(),AppDetails.this);

			mView = new BarChartDemo01View(AppDetails.this,appInfo.getUID());
			graphLayout = (LinearLayout)findViewById(R.id.graphlayout);
			graphLayout.addView(mView);
			mView.removeChartTouchListener(null);
		}

		if(timeFrame.equalsIgnoreCase("Weekly"))
		{
			if(getWeeklyRecords(appInfo.getUID(),appInfo.getAppname(),AppDetails.this)) {
				mView = new BarChartDemo01View(AppDetails.this,appInfo.getUID());
				graphLayout = (LinearLayout)findViewById(R.id.graphlayout);
				graphLayout.addView(mView);
				mView.removeChartTouchListener(null);
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// The lists are static, so they are cleared here; otherwise the next screen would start
		// with these bars still in them.
		super.onBackPressed();

		downloadConsumptionList.clear();
		uploadConsumptionList.clear();
		dayOfWeekArray.clear();

		Intent intent = new Intent(this,DataPlanCalculator.class);
		startActivity(intent);
		finish();
	}

	/**
	 * URL-encodes text as UTF-8, so a space becomes "+". On UnsupportedEncodingException it
	 * returns "". The queries only match rows whose appname is stored in this same encoded form.
	 */
	public String encode(String text)
	{
		String result = "";
		try {
			result =  URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}    
		return result;
	}


	/**
	 * Adds one entry per row for this app in currentWeek of the current month. Each entry is the
	 * sum of the four wifi download slots (columns 14 to 17) or the four upload slots (columns 18
	 * to 21), with the sign dropped. Column 5 gives the bar's label.
	 */
	public boolean getWeeklyRecords(int uid, String appName, Context context) {

		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE appname = '"+encode(appName)+"' AND week = "+currentWeek+" AND date LIKE ?;";

		SQLiteDatabase db = eventsData.getReadableDatabase();
		// The week number recurs every month, so the rows are kept to this month's dates.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { DateFormat.format("yyyyMMM", new Date()) + "%" });

		while(cursor.moveToNext())
		{
			// The indexes follow the table's column order, since the query uses SELECT *.
			String day = cursor.getString(5);

			_0to6WIFIDOWNLOAD = cursor.getFloat(14);
			_6to12WIFIDOWNLOAD = cursor.getFloat(15);
			_12to18WIFIDOWNLOAD = cursor.getFloat(16);
			_18to24WIFIDOWNLOAD = cursor.getFloat(17);


			_0to6WIFIUPLOAD = cursor.getFloat(18);
			_6to12WIFIUPLOAD = cursor.getFloat(19);
			_12to18WIFIUPLOAD = cursor.getFloat(20);
			_18to24WIFIUPLOAD = cursor.getFloat(21);


			float download = _0to6WIFIDOWNLOAD + _6to12WIFIDOWNLOAD + _12to18WIFIDOWNLOAD + _18to24WIFIDOWNLOAD;

			float upload = _0to6WIFIUPLOAD + _6to12WIFIUPLOAD + _12to18WIFIUPLOAD + _18to24WIFIUPLOAD;

			downloadConsumptionList.add(Math.abs(download));
			uploadConsumptionList.add(Math.abs(upload));
			dayOfWeekArray.add(day);
		}
		cursor.close();
		db.close();

		return true;
	}


	/**
	 * Reads today's rows for the app. When several rows match, each one overwrites the slot
	 * fields, so only the last row's values are added. The four slots go in time order into each
	 * list.
	 */
	boolean getDailyRecords(String currentDate,String appName, Context context)
	{
		String selectQuery = "SELECT * FROM UtilizationByApplication WHERE appname = '"+encode(appName)+"' AND date = '"+currentDate+"' ;";

		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		while(cursor.moveToNext()) {

			_0to6WIFIDOWNLOAD = cursor.getFloat(14);
			_6to12WIFIDOWNLOAD = cursor.getFloat(15);
			_12to18WIFIDOWNLOAD = cursor.getFloat(16);
			_18to24WIFIDOWNLOAD = cursor.getFloat(17);


			_0to6WIFIUPLOAD = cursor.getFloat(18);
			_6to12WIFIUPLOAD = cursor.getFloat(19);
			_12to18WIFIUPLOAD = cursor.getFloat(20);
			_18to24WIFIUPLOAD = cursor.getFloat(21);

		}

		downloadConsumptionList.add(Math.abs(_0to6WIFIDOWNLOAD));
		downloadConsumptionList.add(Math.abs(_6to12WIFIDOWNLOAD));
		downloadConsumptionList.add(Math.abs(_12to18WIFIDOWNLOAD));
		downloadConsumptionList.add(Math.abs(_18to24WIFIDOWNLOAD));

		uploadConsumptionList.add(Math.abs(_0to6WIFIUPLOAD));
		uploadConsumptionList.add(Math.abs(_6to12WIFIUPLOAD));
		uploadConsumptionList.add(Math.abs(_12to18WIFIUPLOAD));
		uploadConsumptionList.add(Math.abs(_18to24WIFIUPLOAD));


		cursor.close();
		db.close();

		return true;
	}

	/**
	 * Lets the user pick Daily, Weekly or Monthly. The choice is stored both as a string, which
	 * onCreate reads, and as an index, which preselects it here next time.
	 */
	public void showTimeFrame() {
		final String[] timeFrameArray = { "Daily", "Weekly", "Monthly" };
		
		sharedPreferences = getSharedPreferences(APP_PREF_NAME,
				Context.MODE_PRIVATE);
		
		// With no saved position, index 0 (Daily) is shown checked.
		int  selection = sharedPreferences.getInt(PREF_TIME_FRAME_POSITION, 0);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Select a time frame.");

		ad.setSingleChoiceItems(timeFrameArray, selection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREF_TIME_FRAME, timeFrameArray[which]);
				editor.putInt(PREF_TIME_FRAME_POSITION, which);

				// commit writes synchronously, so the restarted activity's onCreate reads the new
				// time frame.
				editor.commit();
				
				downloadConsumptionList.clear();
				uploadConsumptionList.clear();
				dayOfWeekArray.clear();
				
				alert.dismiss();
				
				// Restart the activity so the newly chosen time frame is applied
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		});


		// alert is set before any choice can be clicked, so the dismiss call in onClick finds the
		// shown dialog.
		alert = ad.show();

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Adds one entry per week of this month to each list. Each week runs one SUM query for each of
	 * the four slot columns, in each direction. Five weeks give five entries and forty queries.
	 */
	void getMonthlyRecords(String appName, Context context)
	{

		// The name is encoded once here and reused in every query below.
		appName = encode(appName);
		// The month's date prefix plus "%" limits each SUM to this month, because week numbers
		// repeat across months.
		String[] month = { DateFormat.format("yyyyMMM", new Date()) + "%" };

		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = null;

		float download = 0;
		float upload = 0;

		// Weeks are numbered from 1, so i+1 is the week value queried. Example: per-slot download
		// sums of 10, 20, 0 and 5 give a week entry of 35.
		for(int i=0;i<totalWeeksInCurrentMonth; i++)
		{
			// wifiDownloadColumns bounds the loop over mobileDownloadColumns; both hold four names.
			for(int j=0;j<wifiDownloadColumns.length;j++)
			{
				String selectQuery1 = "SELECT SUM("+mobileDownloadColumns[j]+") FROM UtilizationByApplication WHERE appname = '"+appName+"' AND week = "+(i+1)+" AND date LIKE ?;";

				cursor = db.rawQuery(selectQuery1, month);

				while(cursor.moveToNext())
				{
					download = download + cursor.getFloat(0);
				}
				cursor.close();
			}

			for(int j=0;j<wifiUploadColumns.length;j++)
			{
				String selectQuery1 = "SELECT SUM("+mobileUploadColumns[j]+") FROM UtilizationByApplication WHERE appname = '"+appName+"' AND week = "+(i+1)+" AND date LIKE ?;";

				cursor = db.rawQuery(selectQuery1, month);

				while(cursor.moveToNext())
				{
					upload = upload + cursor.getFloat(0);
				}
				cursor.close();
			}

			downloadConsumptionList.add(Math.abs(download));
			uploadConsumptionList.add(Math.abs(upload));

			// The totals are reset so that each week's entry holds only that week's sums.
			download = 0;
			upload = 0;
		}
		cursor.close();
		db.close();
	}
}
