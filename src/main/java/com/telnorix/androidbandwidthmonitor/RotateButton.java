/*
 * A Button drawn through VerticalTextView.drawTurned, so its text stands sideways, and measured
 * with width and height exchanged.
 */
package com.telnorix.androidbandwidthmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose text is drawn turned a quarter turn, like VerticalTextView.
 */
public class RotateButton extends Button {

	public RotateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are measured swapped and the result swapped back, so the parent lays out the
		// button at its turned size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		VerticalTextView.drawTurned(this, canvas);
	}
}
