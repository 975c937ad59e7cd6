/*
 * Shows professions from its public list of string maps, one row per map with three text views.
 * The list starts empty, and callers replace or extend it and then call notifyDataSetChanged. Rows
 * are recycled through a HolderView kept as the view's tag.
 */
package com.belsaren.cee.score.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialtyAdapter extends BaseAdapter {
	
	private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Initialised here so getCount sees an empty list rather than null until a caller assigns one.
     */
    public ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
    
	public SpecialtyAdapter(Context context){
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(null == convertView){
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.specialty_item, null);
			holderView.tvProfession = (TextView) convertView.findViewById(R.id.pro_tv_name);
			holderView.tvProfessionPCat = (TextView) convertView.findViewById(R.id.pro_tv_type);
			holderView.tvProfessionBasic = (TextView) convertView.findViewById(R.id.pro_tv_wh);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		HashMap<String,String> mMap = mList.get(position);
		holderView.tvProfession.setText(mMap.get("profession"));
		holderView.tvProfessionPCat.setText(mMap.get("profession_p_cat"));
		
		String profession_basic = mMap.get("profession_basic");
		String profession_cat = mMap.get("profession_cat");
		// For these two category values the third column shows profession_basic instead; any other
		// category is shown as is. Example: a row whose profession_cat is 基本专业 displays its
		// profession_basic text.
		if(profession_cat.equals("特设专业") || profession_cat.equals("基本专业")){
			profession_cat = profession_basic;
		}
		holderView.tvProfessionBasic.setText(profession_cat);
		return convertView;
	}
	
	class HolderView{
		public TextView tvProfession,tvProfessionPCat,tvProfessionBasic;
	}
}
