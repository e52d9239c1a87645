/*
 * A View that holds one AFreeChart and draws it over its whole current size on every draw pass.
 * Setting a new chart schedules a redraw.
 */
package com.telnorix.androidbandwidthmonitor.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.afree.chart.AFreeChart;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that shows one chart, drawn to fill it.
 */
public class DemoView extends View {
	private AFreeChart chart;
	private final List<View.OnTouchListener> chartTouchListeners = new ArrayList<View.OnTouchListener>();

	public DemoView(Context context) {
		super(context);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		// invalidate makes the new chart appear without waiting for some other redraw.
		invalidate();
	}

	public void removeChartTouchListener(View.OnTouchListener listener) {
		chartTouchListeners.remove(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until a chart is set only the view's own background is drawn; the Rect is rebuilt each
		// pass so the chart follows size changes.
		if (chart != null)
			chart.draw(canvas, new Rect(0, 0, getWidth(), getHeight()));
	}
}
