/*
 * Fills one row_layout view per PInfo in the list. It reuses the recycled view when the list
 * passes one in. It decodes the stored icon bytes into a bitmap, shows the app name, and writes
 * the byte count as KB or MB with at most two fraction digits.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

/**
 * One row per app: its icon, its name and its usage.
 */
public class InteractiveArrayAdapter extends ArrayAdapter<PInfo> {
	private final Activity context;

	public InteractiveArrayAdapter(Activity context, List<PInfo> list) {
		super(context, R.layout.row_layout, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating only when no recycled row is given keeps scrolling from building a new view
		// tree for every position; the parent is passed with attachToRoot false so the row gets
		// its layout params without being added twice.
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.row_layout, parent, false);
		}
		PInfo info = getItem(position);
		byte[] image = info.getImage();
		((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		((TextView) view.findViewById(R.id.text)).setText(info.getAppname());

		// Same units as AppDetails: KB, or MB above 1024 KB.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		TextView usage = (TextView) view.findViewById(R.id.text1);
		// The test is strictly greater, so 1048576 bytes is exactly 1024 KB and stays in KB, while
		// 4194304 bytes gives 4096 KB and is shown as 4 MB.
		if (info.getBandwidth() / 1024.0 > 1024) {
			usage.setText(numberFormat.format(info.getBandwidth() / 1024.0 / 1024.0) + " MB");
		} else {
			usage.setText(numberFormat.format(info.getBandwidth() / 1024.0) + " KB");
		}
		return view;
	}
}
