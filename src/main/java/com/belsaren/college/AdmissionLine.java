/*
 * Shows a table of admission score lines for one province and one year, fetched from the server.
 * onCreate restores the saved province, then getYear asks the server for the list of years on a
 * worker thread. handler1 receives that reply on the UI thread, fills the year picker and loads
 * data for the first year through getData. The reply to getData arrives in handler, which parses
 * it with getCollectList and hands the rows to the adapter. Picking a year reloads the data, and
 * the home button opens CityHome, whose choice comes back through onActivityResult.
 */
package com.belsaren.college;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.GradeVariable;
import com.belsaren.adapter.AdmisssionLineAdapter;
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionLine extends Activity {
	/**
	 * Province name shown in the header. It mirrors the preference key BASED_PROVINCE2 and
	 * defaults to "北京" when that key is missing or empty.
	 */
	private String province = "北京";
	private SharedPreferences sp;
	/**
	 * Province id sent to the server as 'proid'. It uses the same fallback pattern, with "1" as
	 * the default.
	 */
	private String code = "1";
	private TextView home;
	private  ListView lv;
	private AdmisssionLineAdapter adapter;
	/**
	 * Rows on screen; getCollectList assigns a new list to this field on every parse.
	 */
	private ArrayList<GradeVariable> list = new ArrayList<GradeVariable>();
	private Button backHome;
	private Button btnHome;
	private LinearLayout llYear;
	private ProgressDialog progressDialog = null;
	/**
	 * Years from the year request. It stays empty until handler1 fills it, so a picker opened
	 * earlier has no items.
	 */
	private String[] date = {};
	private TextView text;
	/**
	 * Stays null until the first year arrives or the user picks one; onActivityResult checks for
	 * null to skip loading.
	 */
	private String selectYear;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_admissionline);
		MobclickAgent.updateOnlineConfig(this);
		sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		// Calling getString twice lets an empty stored string fall back to the default, not only a
		// missing key.
		province = sp.getString("BASED_PROVINCE2", "").equals("") ?"北京" :sp.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("") ? "1" :sp.getString("BASED_CODE2", "");
		home = (TextView)findViewById(R.id.admis_hometown);
		home.setText(province);
		getYear();
		llYear = (LinearLayout)findViewById(R.id.line_choose_ll_year);
		text = (TextView)findViewById(R.id.college_admissionline_text);
		llYear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AdmissionLine.this);   
				builder.setTitle("选择年份");
				// -1 preselects nothing. The label and selectYear are set before getData, so the
				// request carries the year just chosen.
				builder.setSingleChoiceItems(date, -1, new DialogInterface.OnClickListener() {
							 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									text.setText(date[which] + "");
									selectYear = date[which];
									dialog.dismiss();
									getData();
								}
				
				});
				builder.create().show();
			}
		});
		backHome = (Button)findViewById(R.id.admis_btn_back);
		backHome.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		backHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnHome = (Button)findViewById(R.id.admis_btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdmissionLine.this,CityHome.class);
				// Request code 2 is the only case that onActivityResult acts on.
				startActivityForResult(intent, 2);
			}
		});
		lv = (ListView)findViewById(R.id.ca_listview);
		// The adapter starts on the empty list; later loads replace adapter.alList instead of
		// building a new adapter.
		adapter = new AdmisssionLineAdapter(AdmissionLine.this, list);
		lv.setAdapter(adapter);
	}

	 /**
	  * Built as a field on the UI thread, so handleMessage runs there and may touch views.
	  * wrong_msg_string gets an error toast, while "{}", "" and "-1" are ignored without a
	  * message.
	  */
	 Handler handler1 = new Handler() {
	        public void handleMessage(Message msg)
	        {
	            String returnStr=msg.obj.toString();
	            try
	            {
	                if (returnStr.equals(BasicString.wrong_msg_string))
	                {
	                	Toast.makeText(AdmissionLine.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
	                }
	                else
	                if (!returnStr.equals("{}")&&!returnStr.equals("")&&!returnStr.equals("-1")) {
	                	List<Map<String, String>> list =AnalysisJson.getList(returnStr, "", "");
	                	if(list==null)Toast.makeText(AdmissionLine.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
	                	else{
	                	// Years keep the server's order, and the first one becomes the default.
	                	// getData is called at i == 0 while date is still filling; it only reads
	                	// selectYear.
	                	date = new String[list.size()];
	                	for(int i=0;i<list.size();i++){
	                		Map<String, String> map = list.get(i);
	                		date[i] = map.get("year");
	                		if(i==0){ selectYear=date[i];
	                			text.setText(date[i]+"");
	                		getData();}
	                	}
	                	}
	                }
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	    };
	 protected void getYear() {
			new Thread(new Runnable() {
				public void run()
				{
					// The message's what is set to 2, but handler1 never reads what.
					Message msg = handler1.obtainMessage(2);
					String sqlString = "{'load':'year'}";
					String url = BasicString.baseUrl+"/activity/activity.aspx";
					HttpData httpData =new HttpData();
					// postData blocks, hence the worker thread. Its string reply, including the
					// error marker, goes to handler1 unchanged.
					String returnStr = httpData.postData(sqlString, url, AdmissionLine.this);
					msg.obj = returnStr;
					msg.sendToTarget();
				}

			}).start();
		}
	 private void loadingFace(String message) {
			// 前一次加载还没返回时，先关掉它的对话框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Kept in a field so that handler can close it when the reply arrives.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.show();
	 }
	private void getData() {
		loadingFace("正在加载数据...");
		// Reading the preferences again picks up a province that onActivityResult has just saved.
		province = sp.getString("BASED_PROVINCE2", "").equals("") ?"北京" :sp.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("") ? "1" :sp.getString("BASED_CODE2", "");
		new Thread(new Runnable() {
			public void run()
			{
				Message msg = handler.obtainMessage();
				// For example, code "1" produces {'load':'line','proid':'1','year':…} with the
				// selected year in the last field.
				String sqlString = "{'load':'line','proid':'"+code+"','year':'"+selectYear+"'}";
				String url = BasicString.baseUrl+"/activity/activity.aspx";
				HttpData httpData =new HttpData();
				String returnStr = httpData.postData(sqlString, url, AdmissionLine.this);
				msg.what = 1;
				msg.obj = returnStr;
				msg.sendToTarget();
			}

		}).start();
	}
	/**
	 * Reply cases: wrong_msg_string shows an error toast and "0" shows the no-data toast. "{}", ""
	 * and "-1" show nothing, and anything else is parsed. An empty parse result shows the no-data
	 * toast and leaves the previous rows on screen.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            String returnStr=msg.obj.toString();
            try
            {
                if (returnStr.equals(BasicString.wrong_msg_string))
                {
                	Toast.makeText(AdmissionLine.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
                }
                else if(returnStr.equals("0")){
                	Toast.makeText(AdmissionLine.this, "对不起，没有相关数据！", Toast.LENGTH_SHORT).show();
                }
                else
                if (!returnStr.equals("{}")&&!returnStr.equals("")&&!returnStr.equals("-1")) {
                	list = getCollectList(returnStr,0);
                	if(list.size()>0){
                	adapter.alList = list;
                	adapter.notifyDataSetChanged();
                	}else Toast.makeText(AdmissionLine.this, "对不起，没有相关数据！", Toast.LENGTH_SHORT).show();
                }
                // The dialog is closed after every branch, unless an exception was thrown before
                // this point.
                if(progressDialog!=null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
	/**
	 * Ignores the key names themselves: the number of keys decides how many rows are read, and
	 * each row is looked up as "row"+i. Keys row0 and row1 give two items. A missing rowN or field
	 * throws JSONException, which ends the loop and returns the rows parsed so far.
	 */
	protected ArrayList<GradeVariable> getCollectList(String returnStr, int lon) {
		list = new ArrayList<GradeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			JSONObject json;
			GradeVariable gv;
			// rows are keyed "row0", "row1", ... one per key in the response
			int i=0 ; 
			while (keyIter.hasNext() ) {
				gv = new GradeVariable();
				key = keyIter.next();
				String keyStr = "row"+i;
				json = jsonObject.getJSONObject(keyStr);
				// Each row maps plevel to type, ptype to subject and pscore to score, all read as
				// strings.
				gv.type = json.getString("plevel");
				gv.subject = json.getString("ptype");
				gv.score=json.getString("pscore");
				list.add(gv);
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	protected void onRestart() {
		super.onRestart();
		province = sp.getString("BASED_PROVINCE2", "").equals("") ?"北京" :sp.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("") ? "1" :sp.getString("BASED_CODE2", "");
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when CityHome ends without a result intent; the current province is then
		// kept.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 2:
			// CityHome puts the province name in "cityName" and its id in "stationName".
			province = data.getStringExtra("cityName");
			code = data.getStringExtra("stationName");
			home.setText(province);
			// Saved under the keys that getData and CityHome read, so both the next load and the
			// next picker use this choice.
			sp.edit().putString("BASED_PROVINCE2", province).commit();
			sp.edit().putString("BASED_CODE2", code).commit();
			// 年份还没返回时不加载，年份返回后会用新的省份加载
			if (selectYear != null) {
				getData();
			}
			// Called directly to reread the values just written. They only differ if an empty
			// value was saved, which turns back into the default.
			onRestart();
			break;

		default:
			break;
		}
		
	}
	protected void onResume() {
		super.onResume();
        // Analytics page start and timing, paired with the end calls in onPause.
        MobclickAgent.onPageStart("AdmissionLine"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("AdmissionLine");
		 MobclickAgent.onPause(this);
	}
	

}
