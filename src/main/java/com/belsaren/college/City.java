/*
 * Lets the user pick a province from the local database list, headed by a nationwide "全国" entry
 * with id "0". It starts from the selection saved under BASED_PROVINCE1 and BASED_CODE1. Tapping a
 * row, pressing Back or Home, or tapping the back bar all return the name as "cityName" and the id
 * as "stationName" with result code 1. Leaving without a pick returns the starting values.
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

public class City extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView lv = null;

	private ProvinceAdapter adapter;
	private LinearLayout llBack;

	private SharedPreferences sp;	
	public ArrayList<ProvinceVariable> cityList = new ArrayList<ProvinceVariable>();	
	/**
	 * Current selection, returned unchanged if the user leaves without picking.
	 */
	private String ProvinceStr = "北京";
	private String codeStr = "1";
	private DBM mgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		ProvinceStr = sp.getString("BASED_PROVINCE1", "").equals("") ?"北京" :sp.getString("BASED_PROVINCE1", "");
		codeStr = sp.getString("BASED_CODE1", "").equals("") ? "1" :sp.getString("BASED_CODE1", "");
		mgr = new DBM(this);
		initView();
	}
	
	private void initView() {
		lv = (ListView)findViewById(R.id.city_listview);
		queryTheCursor();
		adapter = new ProvinceAdapter(City.this,cityList);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		llBack = (LinearLayout)findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new backListener());
	}
	/**
	 * Back and Home both return the current choice before finishing. Other keys keep their usual
	 * handling.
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
		// Reuses the launching intent to carry the result extras.
		Intent intent = getIntent();
		intent.putExtra("cityName", ProvinceStr);
		intent.putExtra("stationName", codeStr);
		setResult(1, intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row index comes from the tag on the row's province view, not from position. The tag
		// must be a numeric string, or parseInt throws.
		ProvinceAdapter.ViewHolder viewHolder = (ProvinceAdapter.ViewHolder) view.getTag();
		String tem = viewHolder.province.getTag().toString();
		int num = Integer.parseInt(tem);
		ProvinceStr = adapter.cityList.get(num).province;
		codeStr = adapter.cityList.get(num).id;
		getDate();
		finish();
	}
	public void queryTheCursor() {
		cityList = new ArrayList<ProvinceVariable>();
		// This synthetic first row puts every database row one place after its cursor order.
		ProvinceVariable allItem = new ProvinceVariable();
        allItem.province="全国";
        allItem.id="0";
        cityList.add(allItem);
        // The cursor is read in full and closed here; the DBM connection stays open until
        // onDestroy.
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
	/**
	 * Does the same as getDate followed by finish.
	 */
	private class backListener implements View.OnClickListener
	{
		public void onClick(View v) {
    		Intent intent = getIntent();
    		intent.putExtra("cityName", ProvinceStr);
    		intent.putExtra("stationName", codeStr);
    		setResult(1, intent);
    		finish();
		}	
	}
	
	
}
