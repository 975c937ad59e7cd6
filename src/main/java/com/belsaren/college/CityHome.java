/*
 * Province picker opened by AdmissionLine with request code 2; it has the same flow as City. It
 * differs in three ways: it reads BASED_PROVINCE2 and BASED_CODE2, lists only database rows with
 * no nationwide entry, and returns result code 2. AdmissionLine writes the returned choice back to
 * those keys, so the next opening starts from it.
 */
package com.belsaren.college;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsaren.Variable.ProvinceVariable;
import com.belsaren.adapter.ProvinceAdapter;
import com.belsaren.db.DBM;
import com.belsaren.gk.R;

import java.util.ArrayList;

public class CityHome extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView lv = null;

	private ProvinceAdapter adapter;
	private LinearLayout llBack;

	private SharedPreferences sp;	
	public ArrayList<ProvinceVariable> cityList = new ArrayList<ProvinceVariable>();	
	private String ProvinceStr = "北京";
	private String codeStr = "1";
	private DBM mgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_city);
		sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		// These are the keys AdmissionLine writes after a pick, so the picker reopens on the last
		// choice.
		ProvinceStr = sp.getString("BASED_PROVINCE2", "").equals("") ?"北京" :sp.getString("BASED_PROVINCE2", "");
		codeStr = sp.getString("BASED_CODE2", "").equals("") ? "1" :sp.getString("BASED_CODE2", "");
		mgr = new DBM(this);
		lv = (ListView)findViewById(R.id.city_listview);
		queryTheCursor();
		adapter = new ProvinceAdapter(CityHome.this,cityList);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		llBack = (LinearLayout)findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new backListener());
	}
	/**
	 * Back and Home both return the current choice. Other keys keep their usual handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	getDate();
	        finish();
	        return true;
	    }
	    else if (keyCode==KeyEvent.KEYCODE_HOME)
	    {
	    	getDate();
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	private void getDate() {
		Intent intent = getIntent();
		intent.putExtra("cityName", ProvinceStr);
		intent.putExtra("stationName", codeStr);
		// AdmissionLine switches on its request code, not on this result code.
		setResult(2, intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProvinceAdapter.ViewHolder viewHolder = (ProvinceAdapter.ViewHolder) view.getTag();
		// The index comes from the tag on the province view, which must hold a numeric string.
		String tem = viewHolder.province.getTag().toString();
		int num = Integer.parseInt(tem);
		ProvinceStr = adapter.cityList.get(num).province;
		codeStr = adapter.cityList.get(num).id;
		getDate();
		finish();
	}
	public void queryTheCursor() {
		cityList = new ArrayList<ProvinceVariable>();
        // Only database rows are listed, so an index here matches cursor order.
        Cursor c = mgr.queryProvince();
        while (c.moveToNext()) {
            ProvinceVariable inform = new ProvinceVariable();
            inform.province = c.getString(c.getColumnIndex("name"));
            inform.id = c.getString(c.getColumnIndex("id"));
            cityList.add(inform);
        }
        c.close();
        
	}
    @Override  
    protected void onDestroy() {
        super.onDestroy();
        mgr.closeDB();
    }
	private class backListener implements View.OnClickListener
	{
		public void onClick(View v) {
    		// Returns the current choice with result code 2, as getDate does.
    		Intent intent = getIntent();
    		intent.putExtra("cityName", ProvinceStr);
    		intent.putExtra("stationName", codeStr);
    		setResult(2, intent);
    		finish();
		}	
	}
	
	
}
