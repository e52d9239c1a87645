// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.axis;

public class CategoryAxis {
	private CategoryLabelPositions categoryLabelPositions;

	public void setCategoryLabelPositions(CategoryLabelPositions positions) {
		// Stored but never read, so unlike the library no labels are turned.
		this.categoryLabelPositions = positions;
	}
}
