/*
 * Shows a list of ProvinceVariable records, one province name per row inflated from item_city. The
 * adapter reads the caller's list rather than a copy, and each bound row stamps its position onto
 * the name view so click handlers can read which row it was.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.Variable.ProvinceVariable;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One province name per item_city row; the name's tag holds the row index.
 */
public class ProvinceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This is the same list object the caller passed in, so the caller's changes show here once
	 * the list view is told the data changed.
	 */
	public ArrayList<ProvinceVariable> cityList;

	public ProvinceAdapter(Context context, List<ProvinceVariable> list) {
		inflater = LayoutInflater.from(context);
		// The cast requires the caller to pass an ArrayList; any other List fails here with a
		// ClassCastException.
		cityList = (ArrayList<ProvinceVariable>) list;
	}

	public int getCount() {
		return cityList.size();
	}

	public Object getItem(int position) {
		return cityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row is inflated only when no recycled view is given.
			convertView = inflater.inflate(R.layout.item_city, null);
			holder.province = (TextView) convertView.findViewById(R.id.based_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProvinceVariable vo = cityList.get(position);
		// The tag is set on every bind, because a recycled row would otherwise keep its old index.
		// For example, row 3 gets the tag "3".
		holder.province.setTag(String.valueOf(position));
		holder.province.setText(vo.province);
		return convertView;
	}

	public class ViewHolder {
		public TextView province;
	}
}
