/*
 * Builds an AFreeChart bar chart of download and upload consumption for the time frame stored in
 * shared preferences, and installs it with setChart. Values come from static lists filled
 * elsewhere: ShowConsumptionInGraph for the plain constructor, AppDetails for the one taking a
 * uid. Those lists must be populated before the view is built. "Daily" gives four six-hour slots,
 * "Monthly" one bar pair per week of the current month, and "Weekly" one pair per weekday; any
 * other value leaves the dataset empty.
 */
package com.telnorix.androidbandwidthmonitor.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.telnorix.androidbandwidthmonitor.AppDetails;
import com.telnorix.androidbandwidthmonitor.Constants;
import com.telnorix.androidbandwidthmonitor.ShowConsumptionInGraph;

import java.util.Calendar;
import java.util.Date;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.CategoryLabelPositions;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.data.category.DefaultCategoryDataset;
import org.afree.graphics.GradientColor;

public class BarChartDemo01View extends DemoView implements Constants {
	/**
	 * These fields are static, so every instance shares them and each new view overwrites them.
	 * createDataset(int) reads timeFrame from here rather than from a parameter.
	 */
	static SharedPreferences sharedPreferences;
	static String timeFrame = "Weekly";
	public BarChartDemo01View(Context context) {
		super(context);
		sharedPreferences = context.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		// A missing preference gives "", which matches no branch in createDataset and produces a
		// chart with no bars.
		timeFrame = sharedPreferences.getString(PREF_TIME_FRAME, "");
		CategoryDataset dataset = createDataset(timeFrame);
		AFreeChart chart = createChart(dataset, timeFrame);
		setChart(chart);
	}
	
	
	public BarChartDemo01View(Context context, int UID) {
		super(context);
		sharedPreferences = context.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		timeFrame = sharedPreferences.getString(PREF_TIME_FRAME, "");
		CategoryDataset dataset = createDataset(UID);
		AFreeChart chart = createChart(dataset, timeFrame);
		setChart(chart);
	}
	
	/**
	 * Field initializers run right after super(context) and before the rest of the constructor
	 * body. That is why these label arrays are already set when the constructors call
	 * createDataset.
	 */
	String weekDays[] = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat", };

	String daily[] = new String[] { "00:00-05:59", "06:00-11:59",
			"12:00-17:59", "18:00-23:59" };
	
	/**
	 * Uses the same bucketing as createDataset(String), but draws on the AppDetails lists and the
	 * static timeFrame.
	 */
	public CategoryDataset createDataset(int UID) {
		String series1 = "Download";
		String series2 = "Upload";

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// This is the number of week rows the current month spans, for example 5 or 6, depending
		// on the month and the default locale's first weekday. The Monthly branch reads that many
		// list entries.
		int totalWeeksInCurrentMonth = cal
				.getActualMaximum(Calendar.WEEK_OF_MONTH);

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// DAILY -- CURRENT WEEK
		if (timeFrame.equalsIgnoreCase("Daily")) {
			// Each list needs at least four entries. Every value is divided by 1024, so a stored
			// 2048 plots as 2.0.
			for (int i = 0; i < daily.length; i++) {
				dataset.addValue(
						(double) AppDetails.downloadConsumptionList.get(i)
								.floatValue() / 1024, series1, daily[i]);
				dataset.addValue(
						(double) AppDetails.uploadConsumptionList.get(i)
								.floatValue() / 1024, series2, daily[i]);
			}
		}

		// WEEKLY -- CURRENT MONTH
		if (timeFrame.equalsIgnoreCase("Monthly")) {
			// Both lists must hold at least totalWeeksInCurrentMonth entries, or get throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < totalWeeksInCurrentMonth; i++) {
				int k = i + 1;
				dataset.addValue((double) AppDetails.downloadConsumptionList
						.get(i).floatValue() / 1024, series1, "Week " + k);
				dataset.addValue((double) AppDetails.uploadConsumptionList.get(i)
						.floatValue() / 1024, series2, "Week " + k);
			}
		}
		// DAYWISE -- CURRENT WEEK
		if (timeFrame.equalsIgnoreCase("Weekly")) {
			for (int i = 0; i < weekDays.length; i++) {
				// For each weekday the loop scans dayOfWeekArray. Each non-matching entry before
				// the match writes 0 under the weekDays label, and the match writes the real value
				// and stops. If the array is empty, that day gets no bar. Example with [Mon, Tue]:
				// Sun gets 0, 0; for Tue, index 0 writes 0 and index 1 then overwrites it, because
				// addValue with equal keys replaces the old value.
				for (int j = 0; j < AppDetails.dayOfWeekArray.size(); j++) {
					if (AppDetails.dayOfWeekArray.get(j).equalsIgnoreCase(
							weekDays[i])) {
						dataset.addValue(
								(double) AppDetails.downloadConsumptionList
										.get(j).floatValue() / 1024, series1,
								AppDetails.dayOfWeekArray.get(j));
						dataset.addValue(
								(double) AppDetails.uploadConsumptionList
										.get(j).floatValue() / 1024, series2,
								AppDetails.dayOfWeekArray.get(j));

						break;
					} else {
						dataset.addValue(0.00, series1, weekDays[i]);
						dataset.addValue(0.00, series2, weekDays[i]);
					}
				}
			}
			return dataset;
		}
		return dataset;
	}
	
	public CategoryDataset createDataset(String timeFrame) {
		String series1 = "Download";
		String series2 = "Upload";

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int totalWeeksInCurrentMonth = cal
				.getActualMaximum(Calendar.WEEK_OF_MONTH);

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// DAILY -- CURRENT WEEK
		if (timeFrame.equalsIgnoreCase("Daily")) {
			for (int i = 0; i < daily.length; i++) {
				dataset.addValue(
						(double) ShowConsumptionInGraph.downloadConsumptionList.get(i).floatValue()
								/ 1024, series1, daily[i]);
				dataset.addValue((double) ShowConsumptionInGraph.uploadConsumptionList.get(i)
						.floatValue() / 1024, series2, daily[i]);
			}
		}

		// WEEKLY -- CURRENT MONTH
		if (timeFrame.equalsIgnoreCase("Monthly")) {
			// Download, upload and dayOfWeekArray are read in parallel, so index i or j must refer
			// to the same period in every list.
			for (int i = 0; i < totalWeeksInCurrentMonth; i++) {
				int k = i + 1;
				dataset.addValue(
						(double) ShowConsumptionInGraph.downloadConsumptionList.get(i).floatValue()
								/ 1024, series1, "Week " + k);
				dataset.addValue((double) ShowConsumptionInGraph.uploadConsumptionList.get(i)
						.floatValue() / 1024, series2, "Week " + k);
			}
		}
		// DAYWISE -- CURRENT WEEK
		if (timeFrame.equalsIgnoreCase("Weekly")) {
			for (int i = 0; i < weekDays.length; i++) {
				for (int j = 0; j < ShowConsumptionInGraph.dayOfWeekArray.size(); j++) {
					if (ShowConsumptionInGraph.dayOfWeekArray.get(j).equalsIgnoreCase(weekDays[i])) {
						dataset.addValue(
								(double) ShowConsumptionInGraph.downloadConsumptionList.get(j)
										.floatValue() / 1024, series1,
								ShowConsumptionInGraph.dayOfWeekArray.get(j));
						dataset.addValue(
								(double) ShowConsumptionInGraph.uploadConsumptionList.get(j)
										.floatValue() / 1024, series2,
								ShowConsumptionInGraph.dayOfWeekArray.get(j));

						break;
					} else {
						dataset.addValue(0.00, series1, weekDays[i]);
						dataset.addValue(0.00, series2, weekDays[i]);
					}
				}
			}
			return dataset;
		}
		return dataset;
	}
	
  /**
   * Titles the chart from the time frame, for example "Weekly Usage", with empty axis labels, a
   * legend, tooltips and no URLs.
   */
  private static AFreeChart createChart(CategoryDataset dataset, String timeFrame) {
        AFreeChart chart = ChartFactory.createBarChart(
        		timeFrame + " Usage",
            "",
            "",
            dataset,
            PlotOrientation.VERTICAL,
            true,
            true,
            false);
        
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        
		// These casts rely on createBarChart building a CategoryPlot with a NumberAxis range axis
		// and a BarRenderer.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(true);
		GradientColor gp0 = new GradientColor(Color.BLUE, Color.rgb(0, 0, 64));
		GradientColor gp2 = new GradientColor(Color.RED, Color.rgb(64, 0, 0));
		// Series indexes follow the order rows were first added, so Download (0) gets the blue
		// gradient and Upload (1) gets the red one.
		renderer.setSeriesPaintType(0, gp0);
		renderer.setSeriesPaintType(1, gp2);
		
		CategoryAxis domainAxis = plot.getDomainAxis();
		// Category labels are tilted by PI/11 radians, about 16 degrees.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 11d));
		return chart;
    }

}
