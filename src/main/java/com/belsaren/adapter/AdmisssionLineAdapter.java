/*
 * Binds a list of GradeVariable rows to a list view, one inflated item per row showing type,
 * subject and score. getView recycles item views through a ViewHolder kept in the view's tag, so
 * the findViewById lookups run once per created view. The adapter reads alList directly on every
 * call, so a caller that changes the list should call notifyDataSetChanged.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.Variable.GradeVariable;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.List;

public class AdmisssionLineAdapter extends BaseAdapter {

	private LayoutInflater inflater ;
    public ArrayList<GradeVariable> alList;
	
	public AdmisssionLineAdapter(Context context, List<GradeVariable> list ){
		inflater = LayoutInflater.from(context);
		// The cast means the caller must pass an ArrayList; any other List type throws
		// ClassCastException here.
		alList = (ArrayList<GradeVariable>) list;
	}
	
	@Override
	public int getCount() {
		
		return alList.size();
	}

	@Override
	public Object getItem(int position) {
		return alList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_admissionline, null);
			
			holder.type = (TextView) convertView.findViewById(R.id.ia_name);
			holder.subject = (TextView) convertView.findViewById(R.id.ia_subject);
			holder.score = (TextView) convertView.findViewById(R.id.ia_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GradeVariable vo = alList.get(position);
		holder.type.setText(vo.type);
		holder.subject.setText(vo.subject);
		holder.score.setText(vo.score);
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView score,subject,type;
	}

}
