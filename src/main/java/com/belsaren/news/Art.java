/*
 * Shows a paged news list for a chosen province in a pull-to-refresh list. An initial load, a
 * pull-down refresh and a pull-up page fetch each post a JSON query on a background thread. Each
 * sends its reply to one handler, told apart by message codes 1, 2 and 3, and the handler updates
 * the adapter's list on the UI thread. The province and its code live in shared preferences, are
 * changed through a city picker started for a result, and are re-read before each load. Tapping a
 * row opens a detail screen with that item's fields.
 */
package com.belsaren.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.GeneralVariable;
import com.belsaren.adapter.GeneralAdapter;
import com.belsaren.college.CityHome;
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Art extends Activity{
	private PullToRefreshListView listView;
	private Button back, btnHomePro;
	private GeneralAdapter adapter;
	private TextView home, tvProvince;
	private String data, name, img, content, formwhere;
	/**
	 * Defaults used when preferences hold no choice; type is never reassigned and goes into every
	 * query as the type filter.
	 */
	private String province="北京", code="1", type="2";
	private SharedPreferences sp;
	/**
	 * Page size: the limit in every query and the divisor that turns the loaded item count into
	 * the next page index.
	 */
	private int pageNum = 15;
	/**
	 * Set by loadingFace; the handler dismisses it once a reply arrives.
	 */
	private ProgressDialog progressDialog = null;
	//标识列表
	public ArrayList<GeneralVariable> mList = new ArrayList<GeneralVariable>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_art);
		
		MobclickAgent.updateOnlineConfig(this);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE); 
		// An empty stored value counts as unset and falls back to the defaults; getData and
		// onRestart apply the same rule.
		province = sp.getString("BASED_PROVINCE2", "").equals("")?
						"北京" : sp.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("")?
					"1" : sp.getString("BASED_CODE2", "");
		home = (TextView)findViewById(R.id.art_hometown);
		
		home.setText(province);
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Without an active network only a toast appears: no listeners are attached and listView
		// stays null, which the handler's error path allows for.
		if(info != null && info.isAvailable()){
			getData();
			back = (Button)findViewById(R.id.art_back);
			back.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Art.this.finish();
				}
			});

			btnHomePro = (Button)findViewById(R.id.art_home);
			btnHomePro.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Art.this,CityHome.class);
					// Request code 2 is matched in onActivityResult to apply the picked city.
					startActivityForResult(intent,2);
				}
			});


			listView = (PullToRefreshListView)findViewById(R.id.pull_listview);
			adapter = new GeneralAdapter(this);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicked position n reads adapter entry n-1.
					Map<String, String> item = adapter.mList.get(position-1);
					Intent intent = new Intent(Art.this, NewsInformation.class);
					intent.putExtra("infoName", item.get("infoname"));
					intent.putExtra("info", item.get("info"));
					intent.putExtra("date",item.get("publishtime"));
					intent.putExtra("formwhere", item.get("formwhere"));
					startActivity(intent);
				}
			});
		}else{
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}
	}
	//下拉加载和上拉更多的监听器
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the current date and time, abbreviated, as the last-updated label before
			// reloading the first page.
			String label = DateUtils.formatDateTime(Art.this.getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
			
		}
		
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(Art.this.getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}
	//初始化ListView
	private void initPullToRefreshListView(PullToRefreshListView rtflv, GeneralAdapter adapter){
		// BOTH allows pulling from either end, so one listener receives both the refresh and the
		// load-more callbacks.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
	    rtflv.setAdapter(adapter);
	}
	private void loadingFace(String str){
		// Each call builds a new dialog and overwrites the reference, so the handler can dismiss
		// only the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}
	private void getData() {
		loadingFace("正在加载数据...");
		// Re-reads the stored choice so the query uses what onActivityResult just committed.
		province = sp.getString("BASED_PROVINCE2", "").equals("")?
				"北京" : sp.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("")?
				"1" : sp.getString("BASED_CODE2", "");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Code 1 makes the handler replace the list and close the loading dialog.
				Message msg = handler.obtainMessage(1);
				// Page 0 with limit pageNum asks for the first 15 items for the current code.
				String sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
				
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, Art.this);
				msg.obj = returnStr;
				msg.sendToTarget();
				
			}
			
		}).start();
	}
	//刷新
	public void refreshData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Same first-page query as getData, but code 2 makes the handler clear the old
				// list, and no loading dialog is shown.
				Message msg = handler.obtainMessage(2);
				String sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
				
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, Art.this);
				msg.obj = returnStr;
				msg.sendToTarget();
				
			}
			
		}).start();
	}
	//当上拉时加载更多
	public void moreData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String returnStr = "";
				String sql = "";
				String url = "";
				// Integer division gives the next page index: with 30 items loaded, 30 / 15 = 2.
				int page = adapter.mList.size() / (pageNum);
				
				// Only a whole number of pages means more may exist. With 32 items the remainder
				// is 2, so no request is made, and the empty reply makes the handler report that
				// there is no more data.
				if(adapter.mList.size() % (pageNum) == 0){
					sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'"+page+"','limit':'"+pageNum+"'}";
					url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(sql, url, Art.this);
				}
				
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();

	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The error-string and "0" checks run for every code before the switch, so these
			// toasts come in addition to any case-specific handling.
			String returnStr = msg.obj.toString();
			try {
				if(returnStr.equals(BasicString.wrong_msg_string)){
					Toast.makeText(Art.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}else if(returnStr.equals("0")){
					Toast.makeText(Art.this, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
				}
				
				switch (msg.what) {
					case 1:
						// Empty, "{}" and "-1" replies keep the current list; anything else
						// replaces it with the parsed entries.
						if(returnStr.equals("{}") || returnStr.equals("") || returnStr.equals("-1")){
							Toast.makeText(Art.this, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
						}else{
							adapter.mList = AnalysisJson.getList(returnStr, "data", "status");
							adapter.notifyDataSetChanged();
						};
						// Stops the pull indicator even on an empty reply, so the list does not
						// stay in its refreshing state.
						listView.onRefreshComplete();
						
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						break;
					case 2:
						// 刷新失败时保留原有数据
						if (returnStr.equals(BasicString.wrong_msg_string)) {
							listView.onRefreshComplete();
							break;
						}
						adapter.mList.clear();
						adapter.mList = AnalysisJson.getList(returnStr, "data", "status");
						// A null parse result becomes an empty list, so later addAll calls and the
						// adapter always have a list to work on.
						if (adapter.mList == null) adapter.mList = new ArrayList<Map<String, String>>();
						if(adapter.mList != null && adapter.mList.size() != 0){
						}else {
							Toast.makeText(Art.this,"对不起，没有相关记录！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					case 3:
						// The reply is parsed twice. getCollectList only decides whether any item
						// came back, while the entries from AnalysisJson are appended after the
						// existing ones.
						mList = getCollectList(returnStr,0);
						if(mList != null && mList.size() != 0){
							if(!returnStr.equals("{}") && !returnStr.equals("") && !returnStr.equals("-1")){
								adapter.mList.addAll(AnalysisJson.getList(returnStr, "data", "status"));
							}
						}else {
							Toast.makeText(Art.this,"对不起，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
				}	
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
			
		};
	};
	
	//通过JSON字符串生成data列表
	private ArrayList<GeneralVariable> getCollectList(String returnStr, int lon){
		// Expects data to be an object whose values each hold infoname, info, publishtime and
		// formwhere. Items parsed before a failure are kept, so the list is empty when the reply
		// is not such JSON.
		ArrayList<GeneralVariable> list = new ArrayList<GeneralVariable>();
		try {
			JSONObject jsonObj = new JSONObject(returnStr);
			String dataArr = jsonObj.getString("data"); 
			JSONObject json = new JSONObject(dataArr);
			Iterator<String> keyIter = json.keys();
			while (keyIter.hasNext()) {
				GeneralVariable gv = new GeneralVariable();
				String key =  keyIter.next();
				JSONObject json2 = json.getJSONObject(key);
				gv.title = json2.getString("infoname");
				gv.info = json2.getString("info");
				gv.date = json2.getString("publishtime");
				gv.formwhere = json2.getString("formwhere");
				list.add(gv);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	//重写onRestart
	@Override
	protected void onRestart() {
		super.onRestart();
		// Nothing stored reads as the default 北京, so a restart reloads only when the hometown changed.
		if(!province.equals(sp.getString("BASED_PROVINCE2", "").equals("")? "北京" : sp.getString("BASED_PROVINCE2", ""))){
			// getData already re-reads preferences, so the assignments below only update the
			// fields compared on the next restart.
			getData();
			
			province = sp.getString("BASED_PROVINCE2", "").equals("")?
					"北京" : sp.getString("BASED_PROVINCE2", "");
			code = sp.getString("BASED_CODE2", "").equals("")?
					"1" : sp.getString("BASED_CODE2", "");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// no result when the city picker was left without a choice
			if (data == null) {
				break;
			}
			// The picker returns the display name under cityName and the value sent as filter_pid
			// under stationName.
			province = data.getStringExtra("cityName");
			code = data.getStringExtra("stationName");
			home = (TextView)findViewById(R.id.art_hometown);
			
			home.setText(province);
			
			// Both values are committed before getData, which reads them back from preferences
			// rather than from these fields.
			sp.edit().putString("BASED_PROVINCE2", province).commit();
			sp.edit().putString("BASED_CODE2", code).commit();
			getData();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause, so the analytics agent
		// times this screen.
		MobclickAgent.onPageStart("Art");
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Art");
		MobclickAgent.onPause(this);
	}
}
