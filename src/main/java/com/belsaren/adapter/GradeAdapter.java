/*
 * Adapts GradeCollegeVariable rows to items of the adapter_score layout. Each item shows the major
 * field in the college column, plus the high, low, average and difference scores as given. getView
 * reuses item views through a ViewHolder stored in the view tag, so views are looked up only when
 * a new item is inflated. The low score is the only value checked before display.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.List;

public class GradeAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;
	public ArrayList<GradeCollegeVariable> mList;
	
	public GradeAdapter(Context context, List list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The caller must pass an ArrayList, or this cast throws ClassCastException.
		mList = (ArrayList<GradeCollegeVariable>) list;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_score, null);
			
			holder.tvCollege = (TextView) convertView.findViewById(R.id.ig_college);
			holder.tvHight = (TextView) convertView.findViewById(R.id.ig_hight);
			holder.tvLow = (TextView) convertView.findViewById(R.id.ig_low);
			holder.tvAve = (TextView) convertView.findViewById(R.id.ig_aver);
			holder.tvDif = (TextView) convertView.findViewById(R.id.ig_dif);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GradeCollegeVariable vo = mList.get(position);
		holder.tvCollege.setText(vo.major);
		holder.tvHight.setText(vo.hight);
		String lowScour = "--";
		try {
			// The low score is shown only when it parses as a positive integer: "520" is shown,
			// but "0", "", "abc" or a null field (whose exception is swallowed below) all leave
			// "--".
			if(vo.low.length()>0 && Integer.parseInt(vo.low)>0){
				lowScour = vo.low;
			}
		} catch (Exception e) {
			//最低分为空值
		}
		holder.tvLow.setText(lowScour);
		holder.tvAve.setText(vo.aver);
		holder.tvDif.setText(vo.disml);
		
		return convertView;
	}

	public class ViewHolder {
		public TextView tvCollege,tvHight,tvLow,tvAve,tvDif;
	}
}
