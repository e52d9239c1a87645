// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;

public class ChartFactory {

	/**
	 * A bar chart whose plot holds the dataset, a category axis, a number axis and a bar renderer.
	 * The axis labels, the orientation and the legend, tooltip and URL flags are not drawn.
	 */
	public static AFreeChart createBarChart(String title, String categoryAxisLabel, String valueAxisLabel,
			CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		CategoryPlot plot = new CategoryPlot(dataset, new CategoryAxis(), new NumberAxis(), new BarRenderer());
		return new AFreeChart(title, plot);
	}
}
