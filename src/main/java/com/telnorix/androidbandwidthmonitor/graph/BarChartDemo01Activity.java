/*
 * Full-screen Activity showing the preference-driven bar chart; requestWindowFeature must run
 * before setContentView, or Android throws.
 */
package com.telnorix.androidbandwidthmonitor.graph;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BarChartDemo01Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarChartDemo01View mView = new BarChartDemo01View(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(mView);
	}
	
}
