package com.belsaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表：每行显示标题 infoname 和发布时间 publishtime。
 */
public class GeneralAdapter extends BaseAdapter {

	private Context context;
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
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			holder.tvTitle = new TextView(context);
			holder.tvTitle.setTextSize(16);
			holder.tvDate = new TextView(context);
			holder.tvDate.setTextSize(12);
			row.addView(holder.tvTitle);
			row.addView(holder.tvDate);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mList.get(position);
		holder.tvTitle.setText(item.get("infoname"));
		holder.tvDate.setText(item.get("publishtime"));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvDate;
	}
}
