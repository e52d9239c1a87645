/*
 * Holds the name of the app's shared preferences file and the keys stored in it. Each value begins
 * with the package name. Fields in an interface are implicitly public static final, so a class
 * that implements it, as AppDetails does, can use the names unqualified.
 */
package com.telnorix.androidbandwidthmonitor;

public interface Constants{	
	/**
	 * This is the file name passed to getSharedPreferences, not a key inside it.
	 */
	final String APP_PREF_NAME 						= "com.telnorix.androidbandwidthmonitor.APP_PREF_NAME";

	final String PREF_DATA_UNIT 					= "com.telnorix.androidbandwidthmonitor.PREF_DATA_UNIT";
	final String PREF_PRICE 						= "com.telnorix.androidbandwidthmonitor.PREF_PRICE";
	final String PREF_DATA 							= "com.telnorix.androidbandwidthmonitor.PREF_DATA";
	final String PREF_UNLIMITED 					= "com.telnorix.androidbandwidthmonitor.PREF_UNLIMITED";
	final String PREF_RESET 						= "com.telnorix.androidbandwidthmonitor.PREF_RESET";
	final String PREF_NETWORK 						= "com.telnorix.androidbandwidthmonitor.PREF_NETWORK";


	final String PREF_TOTAL_CONSUMPTION 			= "com.telnorix.androidbandwidthmonitor.PREF_TOTAL_CONSUMPTION";
	final String PREF_TIMEUSED_START_DATE 			= "com.telnorix.androidbandwidthmonitor.PREF_TIMEUSED_START_DATE";

	final String PREF_TOTAL_MONEY_POSITIVE     		= "com.telnorix.androidbandwidthmonitor.PREF_TOTAL_MONEY_POSITIVE";
	final String PREF_TOTAL_MONEY_NEGATIVE 			= "com.telnorix.androidbandwidthmonitor.PREF_TOTAL_MONEY_NEGATIVE";


	/**
	 * These two are written together in one commit by the time-frame dialog. The string picks the
	 * chart loader in onCreate, and the position preselects the dialog's choice.
	 */
	final String PREF_TIME_FRAME = "com.telnorix.androidbandwidthmonitor.PREF_TIME_FRAME";
	final String PREF_TIME_FRAME_POSITION= "com.telnorix.androidbandwidthmonitor.PREF_TIME_FRAME_POSITION";
	
	final String PREF_WIFI_CUTOFF_TIME 				="com.telnorix.androidbandwidthmonitor.PREF_WIFI_CUTOFF_TIME";

	final String PREF_INTERNET_CUTOFF_TIME 			="com.telnorix.androidbandwidthmonitor.PREF_INTERNET_CUTOFF_TIME";
	final String PREF_START_INTERNET_CUT_TIME 		="com.telnorix.androidbandwidthmonitor.PREF_START_INTERNET_CUT_TIME";
	final String PREF_END_INTERNET_CUT_TIME 		="com.telnorix.androidbandwidthmonitor.PREF_END_INTERNET_CUT_TIME";

	final String PREF_TOTAL_INTERNET_CUT_TIME 		="com.telnorix.androidbandwidthmonitor.PREF_TOTAL_INTERNET_CUT_TIME";

	final String PREF_CLEAR_DATABASE_DATE = "com.telnorix.androidbandwidthmonitor.PREF_CLEAR_DATABASE_DATE"; 
}
