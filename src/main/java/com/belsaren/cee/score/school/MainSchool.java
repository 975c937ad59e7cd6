/*
 * Shows a paged list of colleges, filtered by an exam-province code and the 211/985 flags, and
 * opens a detail screen when a row is tapped. Three loaders build the same request string and post
 * it through HttpData on a new thread: getData on start and on filter changes, refreshData on
 * pull-down and moreData on pull-up. Each one hands the raw reply to the main-thread handler with
 * message code 1, 2 or 3. The handler parses the reply with getCollectList and then replaces or
 * extends the adapter's rows. The filter fields are read by the worker threads when they run, and
 * the chosen province is kept in SharedPreferences between launches.
 */
package com.belsaren.cee.score.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belsaren.Variable.GVariable;
import com.belsaren.cee.score.SchoolInform;
import com.belsaren.college.City;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSchool extends Activity{
	private SharedPreferences sp;
	private Context mContext;
	private ProgressDialog progressDialog = null;
	private CheckBox cb211,cb985;
	/**
	 * Page size: it is sent as 'limit' in every request, and moreData divides the loaded row count
	 * by it to find the next page index.
	 */
	private int pageNum = 15;
	private TextView tvPro;
	private  LinearLayout llPro;
	/**
	 * The province name is only a label; code is the value sent as 'pro'. onCreate overwrites both
	 * from preferences, and the city picker result replaces code.
	 */
	private String province="",code = "1";
	private String is211 = "0",is985 = "0";//默认211985的标志；
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SchoolAdapter<HashMap<String, String>> mAdapter;
	private PullToRefreshListView listView;
	/**
	 * Static, so it keeps its value across instances of this activity in the same process; it
	 * holds the time of the last back press that showed the exit toast.
	 */
	private static long exitTime=0;
	private String homePro = GVariable.province;
	/**
	 * These starting values are replaced in onCreate; homeCode is later sent as proId when a
	 * school is opened.
	 */
	private String homeCode = GVariable.code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_main);
		mContext = this;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// An absent or empty stored value falls back to the default, so a first launch uses 北京
		// with code "1" until the picker stores a choice.
		province = sp.getString("BASED_PROVINCE1", "").equals("")?"北京":sp.getString("BASED_PROVINCE1", "");
		code = sp.getString("BASED_CODE1", "").equals("")?"1":sp.getString("BASED_CODE1", "1");
		homePro = sp.getString("BASED_PROVINCE2", "").equals("")?"北京":sp.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("")?"1":sp.getString("BASED_CODE2", "");
		initView();
		listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mAdapter = new SchoolAdapter<HashMap<String, String>>(this,mList);
		initPullToRefreshListView(listView, mAdapter);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The wrapped ListView counts the pull-to-refresh header as a row, so tapped
				// position 1 maps to adapter index 0.
				HashMap<String, String> map = mAdapter.mList.get(position-1);
				String collegeName = map.get("name");
				// Reads the "schoolCode" key that getCollectList copies from the server field
				// "schoolcode".
				String collegeId = map.get("schoolCode");
				Intent intent = new Intent(MainSchool.this, SchoolInform.class);
				intent.putExtra("collegeName", collegeName);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("year", "2013");//默认分数查询第一个
				intent.putExtra("type", "0");
				intent.putExtra("hight", "");
				intent.putExtra("aver", "");
				intent.putExtra("proId", homeCode);//默认填写生源地ID
				MainSchool.this.startActivity(intent);
			}
		});
		getData();
	}
	private void initView(){
		tvPro = (TextView) findViewById(R.id.score_top_tv_pro);
		tvPro.setText(province);
		
		cb211 = (CheckBox) findViewById(R.id.sroce_cb_211);
		cb985 = (CheckBox) findViewById(R.id.sroce_cb_985);
		// Each toggle sets its flag and reloads from page 0 with the progress dialog. The other
		// flag keeps its value, so both filters can be active together.
		cb211.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					is211 = "1";
				}else {
					is211 = "0";
				}
				getData();
			}
		});
		cb985.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					is985 = "1";
				}else {
					is985 = "0";
				}
				getData();
			}
		});
		llPro = (LinearLayout) findViewById(R.id.goods_list_ll_top_pro);
		llPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, City.class);
				// Request code 1 is the branch in onActivityResult that stores the picked province
				// and reloads.
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * 初始化PullToRefreshListView
	 * 
	 * @param rtflv
	 * @param adapter
	 */
	private void initPullToRefreshListView(PullToRefreshListView rtflv, SchoolAdapter adapter) {
		// BOTH turns on both gestures: pull-down runs refreshData and pull-up runs moreData.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		rtflv.setAdapter(adapter);
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the indicator with the current date and time before the reload starts.
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}

	/*
	 * loading Face show
	 * way:how to show
	 */
	private void loadingFace(String message) {
		// A new dialog is made on each call and stored in the field, so the handler can only
		// dismiss the one created most recently.
		progressDialog = new ProgressDialog(mContext); // 创建进入等待界面
		progressDialog.setMessage(message); // 设置loading显示的文本
		progressDialog.show(); // 显示loading
	}

	/*-------------------------------------begin the process for college list
	 * function getData()
	 * scenery:when begin the app or the filter changes
	 * task:get the data from server
	 */
	private void getData() {
		// The dialog is shown on the UI thread before the worker starts; handler case 1 dismisses
		// it and clears the field.
		this.loadingFace("正在加载数据...");//进入读取数据界面

		new Thread(new Runnable() {

			@Override
			public void run() {
					Message msg = handler.obtainMessage(1);   
					// The request is a single-quoted JSON-like string that always asks for page 0.
					// Because is211, is985 and code are read when the thread runs, a filter change
					// made just before a call is included.
					String sql = "{'load':'college'," +
							"'is211':'"+ is211 +"'," +
							"'is985':'"+ is985 +"'," +
							"'pro':'"+ code +"'," +
							"'page':'"+ 0 +"'," +
							"'limit':'"+ pageNum +"'}";
					String url = BasicString.baseUrl + "/activity/college.aspx";
					HttpData httpData = new HttpData();
					// postData blocks, which is why it runs on this worker thread; its string
					// result goes to the handler unparsed.
					String returnStr = httpData.postData(sql, url, mContext);
					msg.obj = returnStr;
					msg.sendToTarget();
			}
		}).start();
	}
	
	/*
	 * refresh data when the user pull the listview downs
	 */
	public void refreshData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				//refresh the data and update the client 
					String sql = "{'load':'college'," +
							"'is211':'"+ is211 +"'," +
							"'is985':'"+ is985 +"'," +
							"'pro':'"+ code +"'," +
							"'page':'"+ 0 +"'," +
							"'limit':'"+ pageNum +"'}";
					String url = BasicString.baseUrl + "/activity/college.aspx";
					HttpData httpData = new HttpData();
					String returnStr = httpData.postData(sql, url, mContext);
					
					// Code 2 makes the handler replace the visible rows with this fresh first
					// page.
					Message msg = handler.obtainMessage(2);
					msg.obj = returnStr;
					msg.sendToTarget();
			}
		}).start();
	}
	/*
	 * load more data when the user pull up the listview 
	 */
	public void moreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This stays empty when no request is made. The handler then calls
				// getCollectList(""), the JSONException is caught, an empty list comes back,
				// nothing is appended, and onRefreshComplete still stops the pull-up spinner.
				String returnStr = "";
				// page is the index of the next page. A request is made only when the loaded count is
				// a multiple of pageNum: 15 rows ask for page 1, while 20 rows make no request.
				int page = mAdapter.mList.size()/pageNum;
				if ( mAdapter.mList.size() % pageNum == 0) {

					String sql = "{'load':'college'," +
							"'is211':'"+ is211 +"'," +
							"'is985':'"+ is985 +"'," +
							"'pro':'"+ code +"'," +
							"'page':'"+ page +"'," +
							"'limit':'"+ pageNum +"'}";
					String url = BasicString.baseUrl + "/activity/college.aspx";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(sql, url, mContext);

				} 
				
				// The message is sent even when no request was made, because the pull-up indicator
				// is only released in the handler.
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	/*
	 * handle the return parameter
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String returnStr = msg.obj.toString();
			try {
				// The error and "0" replies only add a toast; control still falls through to the
				// switch below.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(mContext, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				} else {
					if (returnStr.equals("0")) {

						Toast.makeText(mContext, "对不起，没有相关记录！", Toast.LENGTH_LONG).show();
					}
				}

				switch (msg.what) {
				case 1:
					// "{}", "" and "-1" count as no data, and the visible list is emptied. Any
					// other text is parsed, and if it yields no rows the old rows stay on screen.
					if (!returnStr.equals("{}") && !returnStr.equals("") && !returnStr.equals("-1")) {
						// The adapter gets a copy, so the later mList.clear() calls cannot empty
						// what is on screen.
						mList = getCollectList(returnStr,0);
						if (mList.size() > 0) {
							mAdapter.mList = new ArrayList<HashMap<String, String>>(mList);
							mAdapter.notifyDataSetChanged();//更新ListView
						}
					} else {
						Toast.makeText(mContext, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
						mAdapter.mList.clear();
						mAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case 2://刷新数据，下拉刷新数据，即重新获取count条记录
					if (msg.obj != null) {
						String result = msg.obj.toString();
						mList.clear();
						mList = getCollectList(result,0);
						if (mList.size() > 0) {
							// Pull-down replaces the whole list with page 0, so rows added by
							// earlier pull-ups are dropped.
							mAdapter.mList = new ArrayList<HashMap<String, String>>(mList);
							mAdapter.notifyDataSetChanged();//更新ListView
						}
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case 3:// 上拉加载下一页数据

					if (msg.obj != null) {
						String result = msg.obj.toString();
						mList.clear();
						mList = getCollectList(result,0);
						if (mList.size() > 0) {
							// Pull-up appends. For example, 15 rows plus a 15-row page 1 makes 30,
							// and the next pull asks for page 30/15 = 2.
							mAdapter.mList.addAll(mList);
							mAdapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/*
	 * customer collect 	
	 * add the single item to data set
	 */
	protected ArrayList<HashMap<String, String>> getCollectList(String returnStr,int len) {
		ArrayList<HashMap<String, String>> temList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			while (keyIter.hasNext()) {
				key = keyIter.next();
				JSONObject json = jsonObject.getJSONObject(key);

				HashMap<String, String> tMap = new HashMap<String, String>();
				tMap.put("id", json.getString("id"));
				tMap.put("name", json.getString("name"));
				tMap.put("schoolCode", json.getString("schoolcode"));
				tMap.put("school_pic", json.getString("school_pic"));
				tMap.put("type", json.getString("type"));
				tMap.put("category", json.getString("category"));
				tMap.put("address", json.getString("address"));
				tMap.put("tel", json.getString("tel"));
				tMap.put("email", json.getString("email"));
				tMap.put("is211", json.getString("is211"));
				tMap.put("is985", json.getString("is985"));
				temList.add(tMap);
			}
			return temList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temList;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as when the picker is left without choosing, changes nothing.
		if (data == null) {
			return;
		}
		// This local name shadows the field, so only the label and the stored preference get the
		// new province name.
		String province = "";
		switch (requestCode) {
		case 1://报考省份
			 province = data.getStringExtra("cityName");
			 code = data.getStringExtra("stationName");
			tvPro.setText(province);
			// Stored so the next onCreate starts with the same province and code.
			sp.edit().putString("BASED_PROVINCE1", province).commit();
			sp.edit().putString("BASED_CODE1", code).commit();
			getData();
			break;
		case 2://家乡
			province = data.getStringExtra("cityName");
			break;
		}
	}
	/*
	 * double to exit the program
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press ever (exitTime 0) or any press more than 2000 ms after the last
			// toast shows the toast again. A press at 1500 ms after it finishes the activity and
			// ends the process.
			if ((System.currentTimeMillis()-exitTime) > 2000){  
				Toast.makeText(getApplicationContext(), "再按一次退出程序！", Toast.LENGTH_SHORT).show();               
				exitTime = System.currentTimeMillis();   
			} else {
				finish();
				System.exit(0);
			}
			// Back is always consumed here, so the default handler never closes the activity on a
			// single press.
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
