// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.plot;

public enum PlotOrientation {
	/**
	 * The library also has HORIZONTAL.
	 */
	VERTICAL
}
