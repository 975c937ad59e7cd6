/*
 * Shows one college name per row in the item_city layout, taken from a list of CollegeVariable.
 * Row views are recycled, with a ViewHolder kept in the row's tag. The list is read live, so
 * changes need notifyDataSetChanged to appear.
 */
package com.belsaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.Variable.CollegeVariable;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdapter extends BaseAdapter {

	private LayoutInflater inflater ;
    public ArrayList<CollegeVariable> schoolList;
	
	public SchoolAdapter(Context context, List<CollegeVariable> list ){
		inflater = LayoutInflater.from(context);
		// The caller must pass an ArrayList, or this cast throws ClassCastException.
		schoolList = (ArrayList<CollegeVariable>) list;
	}
	
	public int getCount() {
		
		return schoolList.size();
	}

	public Object getItem(int position) {
		return schoolList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_city, null);
			
			holder.college = (TextView) convertView.findViewById(R.id.based_city);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CollegeVariable vo = schoolList.get(position);
		String id = String.valueOf(position);
		String name = vo.name;
		// The row position, as a string, is tagged on the TextView itself, apart from the holder
		// tag on the row view; for example, the third row's text view carries "2".
		holder.college.setTag(id);
		holder.college.setText(name);
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView college;
	}

}
