/*
 * Serves a fixed String array to a list as centred TextViews built in code, one per item. A
 * passed-in view is reused as it is, and only its text changes.
 */
package com.belsaren.cee.score;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉菜单：每项一行文字。
 */
public class MenuPopPicAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public MenuPopPicAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = new TextView(context);
			// Converts 10 density-independent pixels to pixels; at a density of 2.0 this gives 20.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			// setTextSize with a bare number is in scaled pixels.
			tv.setTextSize(15);
		} else {
			// Only views built above come back here as convertView, so the cast holds.
			tv = (TextView) convertView;
		}
		tv.setText(items[position]);
		return tv;
	}
}
