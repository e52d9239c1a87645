// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.axis;

public class NumberAxis {
	private double[] standardTickUnits;

	// Tick sizes that allow fractional steps.
	public static double[] createStandardTickUnits() {
		// Returns a plain array, unlike the library's TickUnitSource.
		return new double[] { 0.01, 0.05, 0.1, 0.5, 1, 5, 10, 50, 100, 500, 1000 };
	}

	public void setStandardTickUnits(double[] units) {
		this.standardTickUnits = units;
	}
}
