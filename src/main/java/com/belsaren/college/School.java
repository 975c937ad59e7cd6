/*
 * Lets the user pick a college from the local database, listed after a first entry "全部学校" with id
 * "0". Tapping a row, pressing the back key or pressing the back button each put the current name
 * and id into the result under "name" and "code", with result code 3, and then finish. A user who
 * leaves without tapping a row returns the defaults 全部学校 and an empty code.
 */
package com.belsaren.college;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belsaren.Variable.CollegeVariable;
import com.belsaren.adapter.SchoolAdapter;
import com.belsaren.db.DBM;
import com.belsaren.gk.R;

import java.util.ArrayList;

/**
 * 选择院校
 */
public class School extends Activity implements AdapterView.OnItemClickListener {
	private SchoolAdapter adapter;
	private DBM mgr;
	private ListView lv;
	private Button back;
	private Button schoolBack;
	public ArrayList<CollegeVariable> schoolList = new ArrayList<CollegeVariable>();
	private String name="全部学校";
	/**
	 * Empty until a row is tapped, unlike the "0" used by the first list entry.
	 */
	private String codeStr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_school);
		mgr = new DBM(this);
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.school_listview);
		// The list is filled before the adapter is built, so the adapter receives the full list.
		queryTheCursor();
		adapter = new SchoolAdapter(this, schoolList);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);
		back=(Button)findViewById(R.id.school_back);
		back.setOnClickListener(new backListener());
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Returning true after finishing consumes the key, so the caller receives the result set
         // by getDate.
         if (keyCode == KeyEvent.KEYCODE_BACK ||keyCode==KeyEvent.KEYCODE_HOME) {      
        	 getDate();
        	 finish();
        	 return true;
         }
		// Other keys, such as volume, keep their usual handling.
		return super.onKeyDown(keyCode, event);
     }
	 
	 private void getDate(){
		 // The launching Intent is reused as the result. Find switches on its own request code,
		 // not on this 3.
		 Intent intent = getIntent();
		 intent.putExtra("name", name);
		 intent.putExtra("code", codeStr);
		 setResult(3, intent);
	 }
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SchoolAdapter.ViewHolder viewHolder = (SchoolAdapter.ViewHolder) view
				.getTag();
		// The row's college view tag must hold the row's index into schoolList as decimal text;
		// anything else throws NumberFormatException.
		String tem = viewHolder.college.getTag().toString();
		int num = Integer.parseInt(tem);
		name = schoolList.get(num).name;
		codeStr = schoolList.get(num).id;
		getDate();
		finish();
		
	}
	
	public void queryTheCursor() {
		schoolList = new ArrayList<CollegeVariable>();
		CollegeVariable var=new CollegeVariable();
		var.name="全部学校";
		// Id "0" is the same all-colleges code that Find uses as its default.
		var.id="0";
		schoolList.add(var);
		// Each cursor row adds one entry after the first, reading the name and id columns. The
		// cursor is closed once the last row is read.
		Cursor c = mgr.queryCollege();// 返回一个执行查询后的Cursor
		while (c.moveToNext()) {
			CollegeVariable inform = new CollegeVariable();
			inform.name = c.getString(c.getColumnIndex("name"));// 获取name列的值
			inform.id=c.getString(c.getColumnIndex("id"));
			schoolList.add(inform);
		}
		c.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		mgr.closeDB();
	}
	
	/**
	 * The on-screen back button returns the same result as the back key.
	 */
	private class backListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			getDate();
       	 	finish();
		}
		
	}

}
