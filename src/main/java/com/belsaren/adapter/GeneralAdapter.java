/*
 * Feeds a list view from mList, a list of string maps that callers fill. Each map's infoname goes
 * on the first line of the platform two-line layout and its publishtime on the second, and rows
 * are recycled through ViewHolder tags.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表：每行显示标题 infoname 和发布时间 publishtime。
 */
public class GeneralAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys infoname and publishtime only. A missing key gives null from
	 * get, which setText shows as empty text.
	 */
	public List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	public GeneralAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// 解析失败时调用方会把 mList 置为 null
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
		// its cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			holder.tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
			holder.tvDate = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes mList directly, so it must lie between 0 and size minus 1.
		Map<String, String> item = mList.get(position);
		holder.tvTitle.setText(item.get("infoname"));
		holder.tvDate.setText(item.get("publishtime"));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvDate;
	}
}
