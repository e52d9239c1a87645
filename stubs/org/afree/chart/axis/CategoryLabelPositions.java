// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.axis;

/**
 * The angle, in radians, by which category labels are turned upwards.
 */
public class CategoryLabelPositions {
	private final double angle;

	private CategoryLabelPositions(double angle) {
		this.angle = angle;
	}

	public static CategoryLabelPositions createUpRotationLabelPositions(double angle) {
		// Keeps only the angle, whereas the library builds a label position for each axis edge.
		return new CategoryLabelPositions(angle);
	}
}
