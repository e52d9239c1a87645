/*
 * Android settings screen that loads the stored data plan and cut-off choices from shared
 * preferences, shows them, and writes changes back. The three spinners share one listener,
 * onItemSelected, which saves each choice as soon as it is picked. The plan fields are saved only
 * when the button handler's validate() call passes, together with a cycle start date worked out
 * from the reset day. Every save path reads the static sharedPreferences field, which onCreate
 * assigns after the listeners are attached.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

public class Settings extends Activity implements OnItemSelectedListener,
		Constants {
	// InterNet setting spinner
	Spinner internetCutOffSpinner;;
	/**
	 * Labels for the internet spinner; each label sits at the same index as its minute value in
	 * internetTimeList, so one position picks both.
	 */
	ArrayList<String> internetList = new ArrayList<String>();
	// WiFi setting spinner
	Spinner wifiCutOffSpinner;;
	ArrayList<String> wifiList = new ArrayList<String>();
	/**
	 * Minute values at the same indexes as the labels; onCreate finds a stored value's position
	 * with indexOf, so the values must stay distinct and match what is stored.
	 */
	ArrayList<Integer> internetTimeList = new ArrayList<Integer>();
	ArrayList<Integer> wifiTimeList = new ArrayList<Integer>();
	// DataUnit spinner
	Spinner dataUnitSpinner;
	ArrayList<String> unitArray = new ArrayList<String>();
	CheckBox unlimitedCheckBox;
	
	Button timeFrameButton,headerButton, setDataPlanButton;
	EditText dataEditText, resetEditText, priceEditText;
	
	/**
	 * wifiTime and internetTime hold the last label picked; dataUnit is loaded from preferences
	 * and replaced when a unit is selected.
	 */
	String wifiTime = "0", internetTime = "0",dataUnit = "";
	/**
	 * validate() fills these with the trimmed text of the fields, and the button handler parses
	 * them, so validate() has to run first.
	 */
	String data = "0", price = "0", resetEveryMonth = "0";
	/**
	 * Copies of the stored plan values, used only to prefill the fields in onCreate; the click
	 * handler declares locals with the same names that shadow these.
	 */
	int setData = 0, reset = 0, setPrice = 0;
	boolean unlimited = false;

	static SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// Header Button
		headerButton = (Button) findViewById(R.id.header);
		headerButton.setText("Settings");
		headerButton.setTextColor(Color.WHITE);
		headerButton.setTextSize(22.0f);

		timeFrameButton = (Button) findViewById(R.id.timeframe);
		timeFrameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utility.showTimeFrame(Settings.this);
			}
		});

		// Set Data Limit Button
		unlimitedCheckBox = (CheckBox) findViewById(R.id.unlimited);
		setDataPlanButton = (Button) findViewById(R.id.setdataplan_button);
		setDataPlanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validate()) {
					// data and price may be left empty for an unlimited plan
					int setData = data.length() == 0 ? 0 : Integer.parseInt(data);
					int setResetEveryMonth = Integer.parseInt(resetEveryMonth);
					int setPrice = price.length() == 0 ? 0 : Integer.parseInt(price);
					String startDate = "";
					Calendar cal = Calendar.getInstance();	
					int currentDate = cal.get(Calendar.DAY_OF_MONTH);
					// When today is past the reset day, the cycle began on that day this month at
					// midnight: with reset 10 on the 25th, the start is the 10th at 00:00:00.
					if(currentDate >setResetEveryMonth)
					{	
						cal.set( Calendar.DAY_OF_MONTH, setResetEveryMonth ); 
						cal.set( Calendar.HOUR_OF_DAY, 0 );
						cal.set( Calendar.MINUTE, 0 );
						cal.set( Calendar.SECOND, 0 );
						startDate = cal.getTime().toString();
					}
					// When today is the reset day, the cycle starts at midnight today.
					if(currentDate == setResetEveryMonth)
					{
						cal.set( Calendar.DAY_OF_MONTH, setResetEveryMonth ); 
						cal.set( Calendar.HOUR_OF_DAY, 0 );
						cal.set( Calendar.MINUTE, 0 );
						cal.set( Calendar.SECOND, 0 );
						startDate = cal.getTime().toString();
					}
					// The reset day is still ahead this month, so take last month's reset day, or its
					// last day when it is shorter: reset 15 in June gives May 15, reset 31 in May gives
					// April 30.
					if(currentDate < setResetEveryMonth)
					{
						cal.add(Calendar.MONTH, -1);
						// The month is moved back first, so getActualMaximum reads the length of
						// the previous month.
						cal.set( Calendar.DAY_OF_MONTH, Math.min(setResetEveryMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH)) );
						cal.set( Calendar.HOUR_OF_DAY, 0 );
						cal.set( Calendar.MINUTE, 0 );
						cal.set( Calendar.SECOND, 0 );
						// The start date is stored as the text form of Date.toString, so any
						// reader must parse that same format.
						startDate = cal.getTime().toString();
					}
					
					// The plan values go into one editor and are committed together before the
					// dialog shows; the data unit is not written here because onItemSelected
					// already saves it.
					Editor editor = sharedPreferences.edit();
					editor.putInt(PREF_DATA, setData);
					editor.putInt(PREF_RESET, setResetEveryMonth);
					editor.putInt(PREF_PRICE, setPrice);
					editor.putString(PREF_TIMEUSED_START_DATE, startDate);
					// The checkbox state is stored as it stands, so an unlimited plan is saved
					// with data and price of 0 when those fields were left empty.
					editor.putBoolean(PREF_UNLIMITED, unlimitedCheckBox.isChecked());
					editor.commit();

					AlertDialog.Builder alert = new AlertDialog.Builder(
							Settings.this);
					alert.setTitle("Droid SaveNet");
					alert.setMessage("Data Plan setup successfully.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The screen closes only after the user confirms the
											// dialog.
											finish();
										}
									}).show();

				}
			}
		});

		// Internet Spinner
		internetCutOffSpinner = (Spinner) findViewById(R.id.internetcutofftime);
		internetList.add("Never");
		internetList.add("5 Min");
		internetList.add("10 Min");
		internetList.add("20 Min");
		internetTimeList.add(0);
		internetTimeList.add(5);
		internetTimeList.add(10);
		internetTimeList.add(20);

		ArrayAdapter<String> internetAdapter = new ArrayAdapter<String>(
				Settings.this, android.R.layout.simple_spinner_item,
				internetList);
		internetAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		internetCutOffSpinner.setAdapter(internetAdapter);
		internetCutOffSpinner.setOnItemSelectedListener(this);

		// WIfi Spinner
		wifiCutOffSpinner = (Spinner) findViewById(R.id.wificutofftime);
		wifiList.add("Never");
		wifiList.add("10 Min");
		wifiList.add("20 Min");
		wifiList.add("30 Min");
		wifiTimeList.add(0);
		wifiTimeList.add(10);
		wifiTimeList.add(20);
		wifiTimeList.add(30);

		ArrayAdapter<String> wifiAdapter = new ArrayAdapter<String>(
				Settings.this, android.R.layout.simple_spinner_item, wifiList);
		wifiAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wifiCutOffSpinner.setAdapter(wifiAdapter);
		wifiCutOffSpinner.setOnItemSelectedListener(this);

		// DataUnit Spinner
		dataUnitSpinner = (Spinner) findViewById(R.id.dataunit);
		unitArray.add("MB");
		unitArray.add("GB");
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(
				Settings.this, android.R.layout.simple_spinner_item, unitArray);
		dataUnitAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataUnitSpinner.setAdapter(dataUnitAdapter);
		dataUnitSpinner.setOnItemSelectedListener(this);

		dataEditText = (EditText) findViewById(R.id.data);
		resetEditText = (EditText) findViewById(R.id.reset);
		priceEditText = (EditText) findViewById(R.id.price);
		
		// Reading from Shared Preferences
		sharedPreferences = getSharedPreferences(APP_PREF_NAME, Activity.MODE_PRIVATE);
		setData = sharedPreferences.getInt(PREF_DATA, 0);
		reset = sharedPreferences.getInt(PREF_RESET, 0);
		setPrice = sharedPreferences.getInt(PREF_PRICE, 0);
		dataUnit = sharedPreferences.getString(PREF_DATA_UNIT, null);
		unlimited = sharedPreferences.getBoolean(PREF_UNLIMITED, false);
		int internet = sharedPreferences.getInt(PREF_INTERNET_CUTOFF_TIME, 0);
		int wifi = sharedPreferences.getInt(PREF_WIFI_CUTOFF_TIME, 0);

		// Stored minutes are mapped back to a spinner position by searching the value list; the
		// default 0 gives index 0, "Never".
		wifiCutOffSpinner.setSelection(wifiTimeList.indexOf(wifi));
		internetCutOffSpinner.setSelection(internetTimeList.indexOf(internet));
		// For an unlimited plan only the checkbox is restored; the fields stay empty and the unit
		// spinner keeps its default position.
		if(unlimited)
			unlimitedCheckBox.setChecked(unlimited);
		else
		{
			// A stored 0 counts as unset, and that field is left blank.
			if(setData != 0)
				dataEditText.setText(""+setData);
			if(reset != 0)
				resetEditText.setText(""+reset);
			if(setPrice != 0)
				priceEditText.setText(""+setPrice);
			if(dataUnit != null)
				dataUnitSpinner.setSelection(unitArray.indexOf(dataUnit));
		}
	}

	/**
	 * Handles all three spinners and tells them apart by comparing the parent with each spinner;
	 * each branch saves the value at the chosen position and commits it straight away.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == internetCutOffSpinner) {
			internetTime = internetList.get(position);
			Editor editor = sharedPreferences.edit();
			editor.putInt(PREF_INTERNET_CUTOFF_TIME, internetTimeList.get(position));
			editor.commit();
		}
		if (parent == wifiCutOffSpinner) {
			wifiTime = wifiList.get(position);
			Editor editor = sharedPreferences.edit();
			editor.putInt(PREF_WIFI_CUTOFF_TIME, wifiTimeList.get(position));
			editor.commit();
		}
		if (parent == dataUnitSpinner) {
			dataUnit = unitArray.get(position);
			Editor editor = sharedPreferences.edit();
			editor.putString(PREF_DATA_UNIT, unitArray.get(position));
			editor.commit();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Copies the trimmed field text into data, resetEveryMonth and price, then checks it. The
	 * reset day must be from 1 to 31, and data and price must be filled unless the plan is
	 * unlimited. At the first failed check it shows an alert, focuses that field and returns
	 * false. For example, reset "0" fails, and reset "15" with the box unchecked and data empty
	 * fails on data.
	 */
	public boolean validate() {

		boolean valid = false;
		data = dataEditText.getText().toString().trim();
		resetEveryMonth = resetEditText.getText().toString().trim();
		price = priceEditText.getText().toString().trim();

		if (resetEveryMonth.length() == 0) {
			Utility.showAlert(Settings.this,
					"Monthly cycle should be start between 1st to 31st.");
			resetEditText.requestFocus();
		} else {

			int resetPeriod = Integer.parseInt(resetEveryMonth);
			if (resetPeriod == 0 || resetPeriod > 31) {
				Utility.showAlert(Settings.this,
						"Monthly cycle should be greater than 0 and less than 31st.");
				resetEditText.requestFocus();
			} else {
				// An unlimited plan skips the data and price checks, so either may be empty.
				if (!unlimitedCheckBox.isChecked()) {
					if (data.length() == 0) {
						Utility.showAlert(Settings.this,
								"Please set data capacity more than 0 .");
						dataEditText.requestFocus();
					} else if (price.length() == 0) {
						Utility.showAlert(Settings.this,
								"Please set your data price.");
						priceEditText.requestFocus();
					} else{
						valid =true;
					}
				}else{
					valid = true;
				}
			}
		}

		return valid;
	}
}
