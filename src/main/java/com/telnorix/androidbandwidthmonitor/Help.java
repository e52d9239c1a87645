/*
 * Shows the help layout, with its header button labelled "Help" at text size 22, in scaled pixels.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class Help extends Activity
{
	Button headerButton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		headerButton = (Button)findViewById(R.id.header);
		headerButton.setText("Help");
		headerButton.setTextSize(22);
	}
}
