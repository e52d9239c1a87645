// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.plot;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;

public class CategoryPlot {
	private final CategoryDataset dataset;
	private final CategoryAxis domainAxis;
	private final NumberAxis rangeAxis;
	private final BarRenderer renderer;

	public CategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, NumberAxis rangeAxis, BarRenderer renderer) {
		this.dataset = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		// Only stores; the library also attaches the axes and renderer to the plot.
		this.renderer = renderer;
	}

	public CategoryDataset getDataset() {
		return dataset;
	}

	public CategoryAxis getDomainAxis() {
		return domainAxis;
	}

	public NumberAxis getRangeAxis() {
		return rangeAxis;
	}

	public BarRenderer getRenderer() {
		return renderer;
	}
}
