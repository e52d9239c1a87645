/*
 * Defines the SQLite schema for recorded bandwidth use. It holds one table per application and one
 * for the whole device, each with a row per date and download and upload totals for Wi-Fi and
 * mobile, split into four six-hour columns. SQLiteOpenHelper calls onCreate the first time the
 * database file is opened, and onUpgrade when DATABASE_VERSION is higher than the stored version.
 * Other code builds queries against the same columns through the public name constants.
 */
package com.telnorix.androidbandwidthmonitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class EventDataSQLHelper extends SQLiteOpenHelper {
	/**
	 * File name and schema version are passed to SQLiteOpenHelper. Raising DATABASE_VERSION is
	 * what makes the library call onUpgrade on existing databases, so a schema change needs both a
	 * bump here and a matching branch in onUpgrade.
	 */
	private static final String DATABASE_NAME = "bandwidthUtilization.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE = "UtilizationByApplication";
	public static final String TABLEDEVICEUTILIZATION = "UtilizationByDevices";

	// Column names...
	public static final String UID = "uid";
	public static final String APPNAME = "appname";
	public static final String WEEK = "week";
	public static final String DATE = "date";
	public static final String DAYOFWEEK = "dayofweek";
	/**
	 * There are sixteen traffic columns, one for each combination of network, direction and
	 * six-hour slice. Both tables reuse these constants, so renaming one changes both schemas.
	 */
	public static final String _0to6WIFIDOWNLOAD = "_0TO6WIFIDOWNLOAD";
	public static final String _6to12WIFIDOWNLOAD = "_6to12WIFIDOWNLOAD";
	public static final String _12to18WIFIDOWNLOAD = "_12to18WIFIDOWNLOAD";
	public static final String _18to24WIFIDOWNLOAD = "_18to24WIFIDOWNLOAD";
	public static final String _0to6WIFIUPLOAD = "_0TO6WIFIUPLOAD";
	public static final String _6to12WIFIUPLOAD = "_6to12WIFIUPLOAD";
	public static final String _12to18WIFIUPLOAD = "_12to18WIFIUPLOAD";
	public static final String _18to24WIFIUPLOAD = "_18to24WIFIUPLOAD";
	public static final String _0to6MOBILEDOWNLOAD = "_0TO6MOBILEDOWNLOAD";
	public static final String _6to12MOBILEDOWNLOAD = "_6to12MOBILEDOWNLOAD";
	public static final String _12to18MOBILEDOWNLOAD = "_12to18MOBILEDOWNLOAD";
	public static final String _18to24MOBILEDOWNLOAD = "_18to24MOBILEDOWNLOAD";
	public static final String _0to6MOBILEUPLOAD = "_0TO6MOBILEUPLOAD";
	public static final String _6to12MOBILEUPLOAD = "_6to12MOBILEUPLOAD";
	public static final String _12to18MOBILEUPLOAD = "_12to18MOBILEUPLOAD";
	public static final String _18to24MOBILEUPLOAD = "_18to24MOBILEUPLOAD";

	public EventDataSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In the per-application table, _id is an autoincrement key, so several rows may share a
		// uid and date. appname, date and dayofweek are not null, so an insert missing any of them
		// fails, while the traffic columns accept null.
		String newTableQueryString = "create table "
				+ TABLE
				+ "( "
				+ BaseColumns._ID
				+ " integer primary key autoincrement, "
				+ UID
				+ " integer, "
				+ APPNAME
				+ " text not null, "
				+ WEEK
				+ " integer, "
				+ DATE
				+ " text not null, "
				+ DAYOFWEEK
				+ " text not null, "
				+ _0to6WIFIDOWNLOAD
				+ " integer, "
				+ _6to12WIFIDOWNLOAD
				+ " integer, "
				+ _12to18WIFIDOWNLOAD
				+ " integer, "
				+ _18to24WIFIDOWNLOAD
				+ " integer, "
				+ _0to6WIFIUPLOAD
				+ " integer, "
				+ _6to12WIFIUPLOAD
				+ " integer, "
				+ _12to18WIFIUPLOAD
				+ " integer, "
				+ _18to24WIFIUPLOAD
				+ " integer, "
				+ _0to6MOBILEDOWNLOAD
				+ " integer, "
				+ _6to12MOBILEDOWNLOAD
				+ " integer, "
				+ _12to18MOBILEDOWNLOAD
				+ " integer, "
				+ _18to24MOBILEDOWNLOAD
				+ " integer, "
				+ _0to6MOBILEUPLOAD + " integer, " + _6to12MOBILEUPLOAD
				+ " integer, " + _12to18MOBILEUPLOAD + " integer, "
				+ _18to24MOBILEUPLOAD + " integer" + ");";

		// The device-wide table has the same date and traffic columns, without uid or appname.
		String newTableForDeviceUtilization = "create table "
				+ TABLEDEVICEUTILIZATION + "( " + BaseColumns._ID
				+ " integer primary key autoincrement, " + WEEK
				+ " integer, " + DATE + " text not null, " + DAYOFWEEK
				+ " text not null, " + _0to6WIFIDOWNLOAD + " integer, "
				+ _6to12WIFIDOWNLOAD + " integer, " + _12to18WIFIDOWNLOAD
				+ " integer, " + _18to24WIFIDOWNLOAD + " integer, "
				+ _0to6WIFIUPLOAD + " integer, " + _6to12WIFIUPLOAD
				+ " integer, " + _12to18WIFIUPLOAD + " integer, "
				+ _18to24WIFIUPLOAD + " integer, " + _0to6MOBILEDOWNLOAD
				+ " integer, " + _6to12MOBILEDOWNLOAD + " integer, "
				+ _12to18MOBILEDOWNLOAD + " integer, " + _18to24MOBILEDOWNLOAD
				+ " integer, " + _0to6MOBILEUPLOAD + " integer, "
				+ _6to12MOBILEUPLOAD + " integer, " + _12to18MOBILEUPLOAD
				+ " integer, " + _18to24MOBILEUPLOAD + " integer" + ");";

		// SQLiteOpenHelper runs onCreate only once for a new database file. A table added later
		// therefore needs an upgrade step, because existing databases will never reach this code
		// again.
		db.execSQL(newTableQueryString);
		db.execSQL(newTableForDeviceUtilization);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < newVersion) {

			String alterTableQueryString = null;
			String alterDeviceTableQueryString = null;

			// Going up from version 1 adds a nullable note text column to both tables, and
			// existing rows get null in it.
			if (oldVersion == 1) {
				alterTableQueryString = "alter table " + TABLE + " add "
						+ "note text;";

				alterDeviceTableQueryString = "alter table "
						+ TABLEDEVICEUTILIZATION + " add " + "note text;";
			}

			if (oldVersion == 2) {

				alterTableQueryString = "";
				alterDeviceTableQueryString = "";
			}

			Log.d("EventsData", "onUpgrade\t: " + alterTableQueryString);
			Log.d("TABLEDEVICEUTILIZATION", "onUpgrade\t: "
					+ alterDeviceTableQueryString);

			// A null statement means the old version matched neither branch, and then no SQL is
			// run.
			if (alterTableQueryString != null) {
				db.execSQL(alterTableQueryString);
			}

			if (alterDeviceTableQueryString != null) {
				db.execSQL(alterDeviceTableQueryString);
			}
		}
	}

}
