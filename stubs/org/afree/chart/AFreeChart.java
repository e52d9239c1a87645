// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.afree.chart.plot.CategoryPlot;
import org.afree.data.category.CategoryDataset;

/**
 * A titled bar chart. Draws plainly: the title, then one bar a value, scaled to the largest value,
 * in its series' colour.
 */
public class AFreeChart {
	private final String title;
	private final CategoryPlot plot;

	public AFreeChart(String title, CategoryPlot plot) {
		this.title = title;
		this.plot = plot;
	}

	public CategoryPlot getPlot() {
		return plot;
	}

	public void draw(Canvas canvas, Rect area) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawRect(area, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText(title, area.left + 8, area.top + 28, paint);

		CategoryDataset dataset = plot.getDataset();
		int rows = dataset.getRowCount();
		int columns = dataset.getColumnCount();
		double max = 0;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				max = Math.max(max, value(dataset, r, c));

		float top = area.top + 40;
		float bottom = area.bottom - 8;
		// Every series and category pair gets an equal slot across the whole area; no room is kept
		// for the axes, labels or legend the library lays out.
		float slot = area.width() / (float) Math.max(1, rows * columns);
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				float height = max > 0 ? (float) (value(dataset, r, c) / max * (bottom - top)) : 0;
				float left = area.left + (c * rows + r) * slot;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(plot.getRenderer().getSeriesColor(r));
				canvas.drawRect(left + 2, bottom - height, left + slot - 2, bottom, paint);
				if (plot.getRenderer().isDrawBarOutline()) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.BLACK);
					canvas.drawRect(left + 2, bottom - height, left + slot - 2, bottom, paint);
				}
			}
		}
	}

	private static double value(CategoryDataset dataset, int row, int column) {
		Number value = dataset.getValue(row, column);
		return value == null ? 0 : value.doubleValue();
	}
}
