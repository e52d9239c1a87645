package com.telnorix.androidbandwidthmonitor.graph;

import android.content.Context;
import android.content.Intent;

/**
 * Common functionality of all the demo charts.
 */
public interface IDemoChart {
	/** The name of the dataset. */
	public static final String NAME = "name";

	/** The description of the chart. */
	public static final String DESC = "desc";

	/**
	 * Returns the name of the dataset.
	 * 
	 * @return the name of the dataset
	 */
	public String getName();

	/**
	 * Returns the description of the chart type.
	 * 
	 * @return the description of the chart type
	 */
	public String getDesc();

	/**
	 * Executes the demo chart and returns the built intent.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	public Intent execute(Context context);
}
