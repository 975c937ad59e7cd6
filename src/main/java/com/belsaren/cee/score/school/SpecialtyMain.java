/*
 * Lists professions page by page from a server and opens a detail screen for the tapped one. Each
 * load runs postData on a new thread and posts the reply string to the handler with a code: 1 for
 * the first load, 2 for a pull-down refresh, 3 for a pull-up load of the next page. The handler
 * parses the reply with getCollectList and replaces or appends to the adapter's list. pageNum is
 * both the page size sent to the server and the divisor used to work out the next page. The
 * progress dialog opened by getData is closed by the handler.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class SpecialtyMain extends Activity {
	
	// Static, so the two-second double-back window survives across instances of this activity
	// within the process.
	private static long exitTime = 0;
	
	private PullToRefreshListView listView;
	private SpecialtyAdapter mAdapter;
	private int pageNum = 15;
	private Context mContext;
	
	private CheckBox cb211,cb985;
	private TextView tvPro;
	private LinearLayout llPro;
	// Holds the most recently parsed page; the adapter gets a copy or has its rows appended, so
	// this list is not shown directly.
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SharedPreferences sp;
	private String professonType = "";
	private ProgressDialog progressDialog = null;
	//跟据code值进行分组
	Handler handler = new Handler(){
		// The handler is built during construction on the UI thread, so messages posted from the
		// worker threads run here on that thread and may touch views.
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// Checked before the switch for every code: the shared error string or a bare "0"
				// reply raises a toast, after which the code-specific branch still runs.
				if(returnStr.equals(BasicString.wrong_msg_string)){
					Toast.makeText(mContext, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}else if(returnStr.equals("0")){
					Toast.makeText(mContext, "对不起，没有相关记录！", Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				case 0:
					try {
						String returnYear = msg.obj.toString();
						if(returnYear.equals(BasicString.wrong_msg_string)){
							Toast.makeText(mContext, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
						}else if(!returnYear.equals("{}")&&!returnYear.equals("")){
						}else if(returnYear.equals("-1")){
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1 :
					// Empty, "{}" and "-1" replies mean no rows. Anything else is parsed, and the
					// adapter is replaced only when parsing yields at least one row, so a reply
					// that fails to parse leaves the current rows on screen.
					if(!returnStr.equals("{}")&&!returnStr.equals("")&&!returnStr.equals("-1")){
						mList  = getCollectList(returnStr, 0);
						if(mList.size()>0){
							mAdapter.mList = new ArrayList<HashMap<String,String>>(mList);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(mContext, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
					}
					// Stops the pull-to-refresh indicator in every outcome of this branch.
					listView.onRefreshComplete();
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
				break;
				case 2:
					if(msg.obj != null){
						String msgs = msg.obj.toString();
						// Refresh replaces the whole adapter list with page 0; an empty result
						// leaves the old rows in place and only shows a toast.
						mList.clear();
						mList  = getCollectList(msgs,0);
						if(mList.size()==0){
							Toast.makeText(mContext, "对不起，没有相关数据！", Toast.LENGTH_SHORT).show();
						}
						if(!mList.isEmpty()){
							mAdapter.mList = new ArrayList<HashMap<String,String>>(mList);
							mAdapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					break;
				case 3:
					if(msg.obj != null){
						String msgs = msg.obj.toString();
						mList.clear();
						mList  = getCollectList(msgs,0);
						if(mList.size()==0){
							Toast.makeText(mContext, "对不起，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
						if(!mList.isEmpty()){
							// Load-more appends the new page to the rows already shown rather than
							// replacing them, which is what moreData's page arithmetic relies on.
							mAdapter.mList.addAll(mList);
							mAdapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty);
		mContext = this;
		initView();
		getData();
	}
	
	void initView(){	
		listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mAdapter = new SpecialtyAdapter(this);
		initPullToRefreshListView(listView,mAdapter);
		listView.setAdapter(mAdapter);
		//专业简介;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// PullToRefreshListView counts its header row in position, so one is subtracted to
				// index the adapter's list.
				final HashMap<String, String> mMap = mAdapter.mList.get(position-1);
				String collegeName = mMap.get("profession");
				String collegeId = mMap.get("id");
				Intent mIntent = new Intent();
				mIntent.setClass(mContext,ProfessionInform.class);
				mIntent.putExtra("collegeName",collegeName);
				mIntent.putExtra("collegeId",collegeId);
				mIntent.putExtra("sign","1");
				startActivity(mIntent);
			}
		});
	}
	
	/*
	 * 设置下拉属性;Mode.BOTH可分别上下拉
	 */
	private void initPullToRefreshListView(PullToRefreshListView rtflv,
			SpecialtyAdapter adapter) {
		// BOTH enables pull-down (refresh) and pull-up (load more) on the same list, both routed
		// to MyOnRefreshListener2.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		rtflv.setAdapter(adapter);
	}
	
	/*
	 * 下拉刷新与上拉加载更多的监听
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;
	
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}
	
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Sets the header's last-updated label to the current date and time before starting
			// the reload.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新上一次下拉的事件
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}
	
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新上一次下拉的事件
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}
	
	/*
	 * ProgressDialog进度框;
	 */
	private void loadingFace(String str){
		// Each call replaces the reference, and the handler dismisses whatever dialog this field
		// holds when a reply arrives.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(str);
		progressDialog.show();
	}
	
	/*
	 *	接收数据;传递数据;
	 */
	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 1 routes the reply to the first-load branch, which also clears the progress
				// dialog reference.
				Message msg = handler.obtainMessage(1);
				// The request asks for page 0 with pageNum rows; refreshData sends the same body,
				// so a refresh reloads what the first load fetched.
				String send = "{'load':'profession','type':'"+professonType+"','page':'0','limit':'" + pageNum + "'}";
				String url = BasicString.baseUrl + "/activity/college.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(send, url, mContext);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/*
	 * 刷新;
	 */
	public void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String send = "{'load':'profession','type':'"+professonType+"','page':'0','limit':'" + pageNum + "'}";
				String url = BasicString.baseUrl + "/activity/college.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(send, url, mContext);
				Message msg = handler.obtainMessage(2);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
		

	
	/*
	 * 加载更多;
	 */
	public void moreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: 30 rows gives page 2 with nothing left over, so page 2 is requested. 37
				// rows leave 7 over, so no request is sent. The handler then receives "", parsing
				// yields no rows, and it shows "no more data".
				int l = mAdapter.mList.size();
				// With 15 rows shown, l / pageNum gives page 1, the next page after page 0.
				int page = l / pageNum;
				String returnStr = "";
				if (l % pageNum == 0) {
					String send = "{'load':'profession','type':'"+professonType+"','page':'"+page+"','limit':'" + pageNum + "'}";
					String url = BasicString.baseUrl + "/activity/college.aspx";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(send, url, mContext);

				}
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/*
	 * 获得所有信息;
	 */
	protected ArrayList<HashMap<String, String>> getCollectList(
			String returnStr, int i) {
		// Each top-level key maps to one profession object, and its five string fields become one
		// map.
		ArrayList<HashMap<String, String>> temList = new ArrayList<HashMap<String, String>>();
		// A missing field or a non-JSON reply such as "" or "-1" throws JSONException, caught
		// below, so the returned list holds only the rows parsed before the failure, possibly
		// none.
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// 构造json;
				JSONObject json = jsonObject.getJSONObject(key);
				HashMap<String, String> tMap = new HashMap<String, String>();
				tMap.put("id", json.getString("id"));
				tMap.put("profession_p_cat", json.getString("profession_p_cat"));
				tMap.put("profession_cat", json.getString("profession_cat"));
				tMap.put("profession", json.getString("profession"));
				tMap.put("profession_basic", json.getString("profession_basic"));
				temList.add(tMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temList;
	}
	
	//处理连点退出两次的情况	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press shows a toast and records the time; a second within 2000 ms finishes
		// the activity and ends the process. Either way the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序！", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
