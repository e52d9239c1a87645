/*
 * Shows this month's data use for either mobile data or Wi-Fi as a bar chart, reading the
 * UtilizationByDevices table through EventDataSQLHelper. onCreate reads the stored network and
 * time frame from shared preferences, fills the three public static lists with daily, weekly or
 * monthly figures, then adds a BarChartDemo01View and puts the month's total below it. The radio
 * buttons and the time frame dialog each store a new choice, clear the static lists and restart
 * the activity with its own intent, so every change goes through onCreate again. getMonthlyRecords
 * also accumulates totalConsumption, which feeds the KB or MB label.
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
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnorix.androidbandwidthmonitor.db.EventDataSQLHelper;
import com.telnorix.androidbandwidthmonitor.graph.BarChartDemo01View;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ShowConsumptionInGraph extends Activity implements Constants{

	EventDataSQLHelper eventsData;
	LinearLayout graphLayout;
	BarChartDemo01View mView;

	/**
	 * These lists are static, so they outlive an instance; every path that reloads clears them
	 * first so bars from an earlier load don't pile up.
	 */
	public static ArrayList<Float> downloadConsumptionList = new ArrayList<Float>();
	public static ArrayList<Float> uploadConsumptionList = new ArrayList<Float>();
	/**
	 * Bar labels, filled only by getWeeklyRecords.
	 */
	public static ArrayList<String> dayOfWeekArray = new ArrayList<String>();
	RadioButton wifiRadio, dataNetworkRadio;	
	Button timeFrameButton, headerButton;
	TextView monthlyUsageTextView, monthlyDescriptionTextView;

	/**
	 * Running sum of every slot of the month, treated as bytes; onCreate shows it in KB or MB.
	 */
	float totalConsumption = 0;
	/**
	 * Hold the eight slot values of the cursor row being read, overwritten on each row by the
	 * daily and weekly readers.
	 */
	float _0to6WIFIDOWNLOADDDEVICE = 0, _6to12WIFIDOWNLOADDEVICE = 0, _12to18WIFIDOWNLOADDEVICE = 0, _18to24WIFIDOWNLOADDEVICE = 0, _0to6WIFIUPLOADDEVICE = 0, _6to12WIFIUPLOADDEVICE = 0, _12to18WIFIUPLOADDEVICE = 0, _18to24WIFIUPLOADDEVICE = 0;
	/**
	 * currentWeek is WEEK_OF_MONTH for today; totalWeeksInCurrentMonth is its maximum this month,
	 * e.g. 5 or 6.
	 */
	int currentWeek = 0, totalWeeksInCurrentMonth = 0;
	static AlertDialog alert;
	static SharedPreferences sharedPreferences;
	/**
	 * Any stored value other than Data Network, compared ignoring case, is handled as Wi-Fi.
	 */
	String dataUnit = "", network = "Data Network";
	long data = 0;
	/**
	 * The four arrays line up by index, one column per slot; getMonthlyRecords loops over the
	 * Wi-Fi arrays' lengths for the mobile arrays too, so all four must keep the same length.
	 */
	String[] wifiDownloadColumns = {"_0TO6WIFIDOWNLOAD", "_6to12WIFIDOWNLOAD", "_12to18WIFIDOWNLOAD", "_18to24WIFIDOWNLOAD"};
	String[] wifiUploadColumns = {"_0TO6WIFIUPLOAD", "_6to12WIFIUPLOAD", "_12to18WIFIUPLOAD", "_18to24WIFIUPLOAD"};
	String[] mobileDownloadColumns = {"_0TO6MOBILEDOWNLOAD", "_6to12MOBILEDOWNLOAD", "_12to18MOBILEDOWNLOAD", "_18to24MOBILEDOWNLOAD"};
	String[] mobileUploadColumns = {"_0TO6MOBILEUPLOAD", "_6to12MOBILEUPLOAD", "_12to18MOBILEUPLOAD", "_18to24MOBILEUPLOAD"};
	/**
	 * Stays empty until a time frame is chosen, which matches none of Daily, Weekly or Monthly, so
	 * no chart and no total are shown.
	 */
	String timeFrame = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphlayout);
		// A screen made again, as on rotation, loads its bars afresh.
		downloadConsumptionList.clear();
		uploadConsumptionList.clear();
		dayOfWeekArray.clear();

		eventsData = new EventDataSQLHelper(this);

		monthlyDescriptionTextView = (TextView) findViewById(R.id.monthly_usage);
		monthlyUsageTextView = (TextView) findViewById(R.id.usage);
		final Calendar cal = Calendar.getInstance();
		// Nine M letters give the full month name, so the header shows the month name followed by
		// the year.
		SimpleDateFormat month_date = new SimpleDateFormat("MMMMMMMMM yyyy");
		String month_name = month_date.format(cal.getTime());
		headerButton = (Button) findViewById(R.id.header);
		headerButton.setText(month_name);
		
		sharedPreferences = getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		timeFrame = sharedPreferences.getString(PREF_TIME_FRAME, "");
		network = sharedPreferences.getString(PREF_NETWORK, "Data Network");

		wifiRadio = (RadioButton) findViewById(R.id.wifi);
		// Storing the choice and restarting with the same intent makes onCreate reread
		// PREF_NETWORK and query again.
		wifiRadio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wifiRadio.setChecked(true);
				dataNetworkRadio.setChecked(false);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREF_NETWORK, "Wi-Fi");
				editor.commit();
				downloadConsumptionList.clear();
				uploadConsumptionList.clear();
				dayOfWeekArray.clear();
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		});

		// Mirrors the Wi-Fi listener with the Data Network value.
		dataNetworkRadio = (RadioButton) findViewById(R.id.networkdata);
		dataNetworkRadio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wifiRadio.setChecked(false);
				dataNetworkRadio.setChecked(true);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREF_NETWORK, "Data Network");
				editor.commit();
				downloadConsumptionList.clear();
				uploadConsumptionList.clear();
				dayOfWeekArray.clear();
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		});

		if(network.equalsIgnoreCase("Data Network")){
			dataNetworkRadio.setChecked(true);
			wifiRadio.setChecked(false);
		} else{
			wifiRadio.setChecked(true);
			dataNetworkRadio.setChecked(false);
		}

		timeFrameButton = (Button) findViewById(R.id.timeframe);
		timeFrameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTimeFrame();
			}
		});

		SimpleDateFormat month = new SimpleDateFormat("MMMMMMMMM");
		String str_month = month.format(cal.getTime());
		Date date = new Date();

		// Same form as the date column: year, abbreviated month name, two-digit day;
		// getDailyRecords matches it exactly.
		String currentDate = DateFormat.format("yyyyMMMdd", date).toString();

		cal.setTime(date);
		// Both values follow the default locale's first day of the week, which decides where week
		// boundaries fall.
		currentWeek=cal.get(Calendar.WEEK_OF_MONTH);
		totalWeeksInCurrentMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
		NumberFormat numberFormat;

		// getDailyRecords always returns true, so the chart is added only when today had at least
		// one row, while the total is shown either way.
		if(timeFrame.equalsIgnoreCase("Daily")){
			if(getDailyRecords(currentDate, ShowConsumptionInGraph.this)){
				if(downloadConsumptionList.size() > 0){
					mView = new BarChartDemo01View(this);
					graphLayout = (LinearLayout) findViewById(R.id.graphlayout);
					graphLayout.addView(mView);
					mView.removeChartTouchListener(null);
				}

				monthlyDescriptionTextView.setText("Data used in " + str_month);
				monthlyUsageTextView.setText("");
				// Called here only to fill totalConsumption; with a Daily time frame it adds no
				// bars.
				getMonthlyRecords(ShowConsumptionInGraph.this);
				numberFormat = NumberFormat.getInstance ();
				numberFormat.setMaximumFractionDigits(2);

				// Example: 3,145,728 gives 3072 KB, over 1024, so 3 MB is shown; 512,000 gives 500
				// KB. At most two decimals are kept.
				if((totalConsumption/1024) > 1024){
					monthlyUsageTextView.setText("" + numberFormat.format((((totalConsumption/1024) / 1024))) + " MB");
				} else{
					monthlyUsageTextView.setText("" + numberFormat.format(((totalConsumption/1024))) + " KB");
				}
			}
		}
		
		if(timeFrame.equalsIgnoreCase("Monthly")){
			// Adds one bar per week of the month, so the chart is added even when every sum is
			// zero.
			getMonthlyRecords(ShowConsumptionInGraph.this);
			
			mView = new BarChartDemo01View(this);
			graphLayout = (LinearLayout) findViewById(R.id.graphlayout);
			graphLayout.addView(mView);
			mView.removeChartTouchListener(null);

			monthlyDescriptionTextView.setText("Data used in " + str_month);
			monthlyUsageTextView.setText("");
			numberFormat = NumberFormat.getInstance ();
			numberFormat.setMaximumFractionDigits(2);

			if((totalConsumption/1024) > 1024){
				monthlyUsageTextView.setText("" + numberFormat.format((((totalConsumption/1024) / 1024))) + " MB");
			} else{
				monthlyUsageTextView.setText("" + numberFormat.format(((totalConsumption/1024))) + " KB");
			}
		}
		
		if(timeFrame.equalsIgnoreCase("Weekly")){
			if(getWeeklyRecords(ShowConsumptionInGraph.this)){
				mView = new BarChartDemo01View(this);
				graphLayout = (LinearLayout) findViewById(R.id.graphlayout);
				graphLayout.addView(mView);
				mView.removeChartTouchListener(null);

				monthlyDescriptionTextView.setText("Data used in " + str_month);
				monthlyUsageTextView.setText("");
				getMonthlyRecords(ShowConsumptionInGraph.this);
				numberFormat = NumberFormat.getInstance ();
				numberFormat.setMaximumFractionDigits(2);

				if((totalConsumption/1024) > 1024){
					monthlyUsageTextView.setText("" + numberFormat.format((((totalConsumption/1024) / 1024))) + " MB");
				} else{
					monthlyUsageTextView.setText("" + numberFormat.format(((totalConsumption/1024))) + " KB");
				}
			}
		}
	}
	
	@Override
    public void onBackPressed() {
        // Clears the shared lists as the screen closes so a later start begins empty.
        super.onBackPressed();
        downloadConsumptionList.clear();
		uploadConsumptionList.clear();
		dayOfWeekArray.clear();
    }
	
	public void showTimeFrame(){
		final String[] timeFrameArray = new String[] { "Daily", "Weekly", "Monthly" };
		sharedPreferences = getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		// Index 0, Daily, is preselected when nothing is stored; the name and index are written
		// together below so they stay in step.
		int selection = sharedPreferences.getInt(PREF_TIME_FRAME_POSITION, 0);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Select a time frame.");
		ad.setSingleChoiceItems(timeFrameArray, selection, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREF_TIME_FRAME, timeFrameArray[which]);
				editor.putInt(PREF_TIME_FRAME_POSITION, which);
				editor.commit();
				downloadConsumptionList.clear();
				uploadConsumptionList.clear();
				dayOfWeekArray.clear();
				// alert is the static dialog set by ad.show() below; a choice can only be clicked
				// after that assignment.
				alert.dismiss();
				
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			} 
		});

		alert=ad.show();

		// Cancelling keeps the stored choice and leaves the screen as it is.
		alert.setOnCancelListener
		(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	/**
	 * Appends four download and four upload values for each row of the given date, read by column
	 * position: 12 to 19 for Data Network and 4 to 11 otherwise, the first four of each group
	 * being downloads. Two rows for one date give eight bars per list. Column order in the table
	 * must not change.
	 */
	boolean getDailyRecords(String currentDate, Context context){
		String selectQuery = "SELECT * FROM UtilizationByDevices WHERE date = '" + currentDate + "';";

		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		while (cursor.moveToNext()) {
			if(network.equalsIgnoreCase("Data Network")){
				_0to6WIFIDOWNLOADDDEVICE = cursor.getFloat(12);
				_6to12WIFIDOWNLOADDEVICE = cursor.getFloat(13);
				_12to18WIFIDOWNLOADDEVICE = cursor.getFloat(14);
				_18to24WIFIDOWNLOADDEVICE = cursor.getFloat(15);
				_0to6WIFIUPLOADDEVICE = cursor.getFloat(16);
				_6to12WIFIUPLOADDEVICE = cursor.getFloat(17);
				_12to18WIFIUPLOADDEVICE = cursor.getFloat(18);
				_18to24WIFIUPLOADDEVICE = cursor.getFloat(19);
			} else {
				_0to6WIFIDOWNLOADDDEVICE = cursor.getFloat(4);
				_6to12WIFIDOWNLOADDEVICE = cursor.getFloat(5);
				_12to18WIFIDOWNLOADDEVICE = cursor.getFloat(6);
				_18to24WIFIDOWNLOADDEVICE = cursor.getFloat(7);
				_0to6WIFIUPLOADDEVICE = cursor.getFloat(8);
				_6to12WIFIUPLOADDEVICE = cursor.getFloat(9);
				_12to18WIFIUPLOADDEVICE = cursor.getFloat(10);
				_18to24WIFIUPLOADDEVICE = cursor.getFloat(11);
			}
			
			// Values are charted as magnitudes, so a negative stored value appears positive.
			downloadConsumptionList.add(Math.abs(_0to6WIFIDOWNLOADDDEVICE));
			downloadConsumptionList.add(Math.abs(_6to12WIFIDOWNLOADDEVICE));
			downloadConsumptionList.add(Math.abs(_12to18WIFIDOWNLOADDEVICE));
			downloadConsumptionList.add(Math.abs(_18to24WIFIDOWNLOADDEVICE));

			uploadConsumptionList.add(Math.abs(_0to6WIFIUPLOADDEVICE));
			uploadConsumptionList.add(Math.abs(_6to12WIFIUPLOADDEVICE));
			uploadConsumptionList.add(Math.abs(_12to18WIFIUPLOADDEVICE));
			uploadConsumptionList.add(Math.abs(_18to24WIFIUPLOADDEVICE));
		}
		cursor.close();
		db.close();
		return true;
	}
	
	/**
	 * One bar per row of the current week in this month: the four download slots and the four
	 * upload slots are each summed, using the same column positions as getDailyRecords. Example:
	 * download slots 100, 0, 250 and 50 make a bar of 400.
	 */
	boolean getWeeklyRecords(Context context){
		String selectQuery = "SELECT * FROM UtilizationByDevices WHERE week = '" + currentWeek + "' AND date LIKE ?;";

		SQLiteDatabase db = eventsData.getReadableDatabase();
		// The week number recurs every month, so the rows are kept to this month's dates.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { DateFormat.format("yyyyMMM", new Date()) + "%" });

		while (cursor.moveToNext()) {
			// Column 3 supplies the label that pairs with this row's bars in dayOfWeekArray.
			String day = cursor.getString(3);
			
			if(network.equalsIgnoreCase("Data Network")){
				_0to6WIFIDOWNLOADDDEVICE = cursor.getFloat(12);
				_6to12WIFIDOWNLOADDEVICE = cursor.getFloat(13);
				_12to18WIFIDOWNLOADDEVICE = cursor.getFloat(14);
				_18to24WIFIDOWNLOADDEVICE = cursor.getFloat(15);
				_0to6WIFIUPLOADDEVICE = cursor.getFloat(16);
				_6to12WIFIUPLOADDEVICE = cursor.getFloat(17);
				_12to18WIFIUPLOADDEVICE = cursor.getFloat(18);
				_18to24WIFIUPLOADDEVICE = cursor.getFloat(19);
			} else {
				_0to6WIFIDOWNLOADDDEVICE = cursor.getFloat(4);
				_6to12WIFIDOWNLOADDEVICE = cursor.getFloat(5);
				_12to18WIFIDOWNLOADDEVICE = cursor.getFloat(6);
				_18to24WIFIDOWNLOADDEVICE = cursor.getFloat(7);
				_0to6WIFIUPLOADDEVICE = cursor.getFloat(8);
				_6to12WIFIUPLOADDEVICE = cursor.getFloat(9);
				_12to18WIFIUPLOADDEVICE = cursor.getFloat(10);
				_18to24WIFIUPLOADDEVICE = cursor.getFloat(11);
			}
			
			float download = _0to6WIFIDOWNLOADDDEVICE + _6to12WIFIDOWNLOADDEVICE + _12to18WIFIDOWNLOADDEVICE + _18to24WIFIDOWNLOADDEVICE;
			float upload = _0to6WIFIUPLOADDEVICE + _6to12WIFIUPLOADDEVICE + _12to18WIFIUPLOADDEVICE + _18to24WIFIUPLOADDEVICE;
			
			downloadConsumptionList.add(Math.abs(download));
			uploadConsumptionList.add(Math.abs(upload));
			
			dayOfWeekArray.add(day);
		}
		cursor.close();
		db.close();
		return true;
	}

	/**
	 * Sums each slot column of this month's rows per week for weeks 1 to totalWeeksInCurrentMonth;
	 * every sum also adds to totalConsumption, which is never reset here.
	 */
	void getMonthlyRecords(Context context){
		// Prefix pattern of year and abbreviated month, so LIKE matches every day of the current
		// month.
		String[] month = { DateFormat.format("yyyyMMM", new Date()) + "%" };
		SQLiteDatabase db = eventsData.getReadableDatabase();
		Cursor cursor = null;
		float download = 0, upload = 0;
		Utility.mobileNetworkAvailable(context);

		// Weeks run from 1 to totalWeeksInCurrentMonth; each week runs four SUM queries for
		// downloads and four for uploads, each query over one slot column.
		for(int i = 0; i < totalWeeksInCurrentMonth; i++){
			for(int j = 0; j < wifiDownloadColumns.length; j++){
				String selectQuery1 = "";
				// Mobile columns are summed for Data Network, Wi-Fi columns for anything else,
				// matching the daily and weekly readers.
				if(network.equalsIgnoreCase("Data Network")){
					selectQuery1 = "SELECT SUM(" + mobileDownloadColumns[j]  + ") FROM UtilizationByDevices WHERE week = " + (i + 1) + " AND date LIKE ?;";
				} else {
					selectQuery1 = "SELECT SUM(" + wifiDownloadColumns[j]  + ") FROM UtilizationByDevices WHERE week = " + (i + 1) + " AND date LIKE ?;";
				}
				
				cursor = db.rawQuery(selectQuery1, month);

				while (cursor.moveToNext()) {
					float value = cursor.getFloat(0);
					download += value;
					totalConsumption += value;
				}
				cursor.close();
			}
			for(int j = 0; j < wifiUploadColumns.length; j++){
				String selectQuery1 = "";
				
				if(network.equalsIgnoreCase("Data Network")){
					selectQuery1 = "SELECT SUM(" + mobileUploadColumns[j]  + ") FROM UtilizationByDevices WHERE week = " + (i + 1) + " AND date LIKE ?;";					
				} else {
					selectQuery1 = "SELECT SUM(" + wifiUploadColumns[j]  + ") FROM UtilizationByDevices WHERE week = " + (i + 1) + " AND date LIKE ?;";
				}
				cursor = db.rawQuery(selectQuery1, month);

				while (cursor.moveToNext()) {
					float value = cursor.getFloat(0);
					upload += value;
					totalConsumption += value;
				}
				cursor.close();
			}
			// Only the Monthly view charts these per-week sums; for Daily and Weekly the loop runs
			// just to fill totalConsumption.
			if(timeFrame.equalsIgnoreCase("Monthly")){
				downloadConsumptionList.add(Math.abs(download));
				uploadConsumptionList.add(Math.abs(upload));
			}
			// Reset so each bar holds one week only, while totalConsumption keeps the running
			// total.
			download = 0;
			upload = 0;
		}
		cursor.close();
		db.close();
	}
}
