/*
 * A TextView whose text is drawn a quarter turn counter-clockwise, reading bottom to top.
 * Measurement swaps width and height. The static drawTurned is shared with RotateButton, so both
 * views draw their text the same way.
 */
package com.telnorix.androidbandwidthmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn turned a quarter turn, reading upwards; its width and height are swapped.
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTurned(this, canvas);
	}

	// Draws the view's text layout turned a quarter turn, its baseline running bottom to top.
	static void drawTurned(TextView view, Canvas canvas) {
		TextPaint paint = view.getPaint();
		paint.setColor(view.getCurrentTextColor());
		paint.drawableState = view.getDrawableState();
		// Saving and restoring the canvas keeps the rotation and translations from leaking into
		// later drawing.
		canvas.save();
		// Moving to the bottom edge first and then rotating by -90 makes the x axis point up, so
		// the layout's baseline runs from the bottom edge upward.
		canvas.translate(0, view.getHeight());
		canvas.rotate(-90);
		// The padding offsets are applied after the rotation, so they are measured along the
		// turned axes.
		canvas.translate(view.getCompoundPaddingLeft(), view.getExtendedPaddingTop());
		view.getLayout().draw(canvas);
		canvas.restore();
	}
}
