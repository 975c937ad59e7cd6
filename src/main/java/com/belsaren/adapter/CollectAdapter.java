/*
 * Feeds a list view from mList, a list of CollectVariable records that callers fill directly. Each
 * row reuses the platform two-line layout: collegeName goes on the first line, and year with the
 * high and average scores goes on the second.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.Variable.CollectVariable;

import java.util.ArrayList;

/**
 * 收藏列表：每行显示院校名称、年份和分数。
 */
public class CollectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Callers add to this list themselves, and getCount and getView read it at call time. The list
	 * view only shows changes when it next redraws or is told the data changed.
	 */
	public ArrayList<CollectVariable> mList = new ArrayList<CollectVariable>();

	public CollectAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated, and its two TextViews cached in the tag, only when no recycled view
		// is passed in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			holder.tvName = (TextView) convertView.findViewById(android.R.id.text1);
			holder.tvScore = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectVariable cv = mList.get(position);
		holder.tvName.setText(cv.collegeName);
		// For year 2013 with scores 732 and 703 this shows 2013年  最高分：732  平均分：703.
		holder.tvScore.setText(cv.year + "年  最高分：" + cv.hightScore + "  平均分：" + cv.averScore);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvScore;
	}
}
