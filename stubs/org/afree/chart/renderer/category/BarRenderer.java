// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart.renderer.category;

import android.graphics.Color;

import org.afree.graphics.GradientColor;

import java.util.HashMap;
import java.util.Map;

public class BarRenderer {
	private boolean drawBarOutline;
	private final Map<Integer, GradientColor> seriesPaint = new HashMap<Integer, GradientColor>();

	public void setDrawBarOutline(boolean draw) {
		this.drawBarOutline = draw;
	}

	public boolean isDrawBarOutline() {
		return drawBarOutline;
	}

	public void setSeriesPaintType(int series, GradientColor color) {
		// Only stored here; the library also notifies listeners of the change.
		seriesPaint.put(series, color);
	}

	// The series' colour: the start of its gradient, grey when none is set.
	public int getSeriesColor(int series) {
		GradientColor color = seriesPaint.get(series);
		return color == null ? Color.GRAY : color.getStartColor();
	}
}
