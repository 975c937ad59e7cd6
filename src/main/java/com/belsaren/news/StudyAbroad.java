/*
 * Shows a paged list of news items fetched from a server, with pull-down to reload and pull-up to
 * load more. getData, refreshData and moreData each send a request on a worker thread and pass the
 * response string to the handler, tagged 1, 2 or 3. On the main thread, the handler replaces the
 * adapter's list (1 and 2) or appends to it (3), then ends the pull animation. Tapping a row opens
 * NewsInformation with that row's fields. Page-view analytics start in onResume and end in
 * onPause.
 */
package com.belsaren.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StudyAbroad extends Activity{
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;
	/**
	 * Sent as filter_pid in every request, alongside type.
	 */
	private String code = "0";
	private int type = 3;          //返回获取新闻的type标记
	/**
	 * Used both as the request limit and as the divisor that turns the loaded item count into the
	 * next page number.
	 */
	private int pageNum =15;       //一次返回多少条
	private String img;
	private String data;
	private String name;
	private String content ;
	private String formwhere;
	private PullToRefreshListView listView;       //下拉listview
	private Button back;
	private Button btnHomePro;
	private GeneralAdapter adapter;               //自定义适配器
	private TextView tvProvince;
	/**
	 * Only the more-data branch fills this, to test whether a response holds any items; the rows
	 * shown live in adapter.mList.
	 */
	public ArrayList<GeneralVariable> mList = new ArrayList<GeneralVariable>();              //解析数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_study_adroad);

		MobclickAgent.updateOnlineConfig(this);
		
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// The list, the click listeners and the first load are set up only in this branch; with no
		// network, only a toast is shown.
		if (info != null && info.isAvailable()) {//网络可用
			getData();	
			back = (Button) findViewById(R.id.nsa_back);
			back.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			back.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					StudyAbroad.this.finish();		
				}
			});

			listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
			adapter = new GeneralAdapter(this);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions are offset by one because the pull-to-refresh list puts its header
					// row at position 0.
					Map<String, String> item = adapter.mList.get(position - 1);
					Intent intent = new Intent(StudyAbroad.this, NewsInformation.class);
					intent.putExtra("infoName", item.get("infoname"));
					intent.putExtra("info", item.get("info"));
					intent.putExtra("date", item.get("publishtime"));
					intent.putExtra("formwhere", item.get("formwhere"));
					startActivity(intent);
				}

			});
		}else {
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mode BOTH enables pulling down and pulling up, which MyOnRefreshListener2 routes to
	 * refreshData and moreData.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv, GeneralAdapter adapter) {
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		rtflv.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it is not left attached to a destroyed
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds a new dialog on each call; only the first load uses it.
	 */
	private void loadingFace(String str) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(1);
				// Single-quoted JSON text built by concatenation, always asking for page 0 with
				// pageNum rows.
				String sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
				HttpData httpData = new HttpData();
				// The network call runs off the main thread; only the handler touches views once
				// the message arrives.
				String returnStr = httpData.postData(sql, url, StudyAbroad.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Sends the same request as getData but tags the reply 2 and shows no dialog.
	 */
	public void refreshData() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(2);
				String sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, StudyAbroad.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	public void moreData() {
		new Thread(new Runnable() {
			public void run() {
				String returnStr = "";
				// With 30 loaded rows, page is 2 and the remainder is 0, so page 2 is requested;
				// with 22 rows, the remainder is 7 and no request is sent.
				int page = adapter.mList.size()/pageNum;
				if((adapter.mList.size())%pageNum == 0){
					String sql = "{'load':'readnews','filter_pid':'"+code+"','type':'"+type+"','page':'"+page+"','limit':'"+pageNum+"'}";
					String url = BasicString.baseUrl+"/info/news.aspx?load=readnews";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(sql, url, StudyAbroad.this);
				}
				// When no request was made, an empty string is sent; getCollectList fails to parse
				// it and returns an empty list, so the no-more-data toast shows.
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// These two toasts run before the switch, whichever request produced the reply.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(StudyAbroad.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}else if(returnStr.equals("0")){
					Toast.makeText(StudyAbroad.this, "对不起，没有相关记录！", Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				case 1:
					// Replaces the whole list only when the reply is not "{}", empty or "-1";
					// otherwise the current rows stay and a toast shows.
					if(!returnStr.equals("{}")&&!returnStr.equals("") && !returnStr.equals("-1")){
						adapter.mList = AnalysisJson.getList(returnStr,"data","status" );
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(StudyAbroad.this, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
						// Cleared so onDestroy does not dismiss it again.
						progressDialog=null;
					}
					break;
				case 2:
					// 刷新失败时保留原有数据
					if(msg.obj !=null && !returnStr.equals(BasicString.wrong_msg_string)){
						adapter.mList.clear();
						adapter.mList = AnalysisJson.getList(returnStr,"data","status" );
						// A null parse result becomes an empty list, so later appends and size
						// checks have a list to work on.
						if (adapter.mList == null) adapter.mList = new ArrayList<Map<String, String>>();
						if((adapter.mList == null||adapter.mList.size() ==0)){
							Toast.makeText(StudyAbroad.this, "对不起，没有相关数据！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case 3:
					// Parses into GeneralVariable objects only to count the items; the adapter's
					// rows come from a separate AnalysisJson parse.
					mList = getCollectList(returnStr,0);
					if(mList != null && mList.size() != 0){
						if(!returnStr.equals("{}")&&!returnStr.equals("") && !returnStr.equals("-1")){
							adapter.mList.addAll(AnalysisJson.getList(returnStr,"data","status" ));
						}
					}else{
						Toast.makeText(StudyAbroad.this, "对不起，没有更多的数据！", 
								Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				// Exceptions are printed and not rethrown, so any steps after the failing one in
				// that case are skipped.
				e.printStackTrace();
			}
		};
	};
	
	//列表解析
	private ArrayList<GeneralVariable> getCollectList(String returnStr,int lon) {
		// Expects a top-level object whose "data" value is itself JSON text: an object keyed by
		// arbitrary keys, each value carrying infoname, info, publishtime and formwhere. On the
		// first failure, the items parsed so far are returned.
		ArrayList<GeneralVariable> list = new ArrayList<GeneralVariable>();
		try {
			JSONObject root = new JSONObject(returnStr);
			String data = root.getString("data");
			JSONObject root1 = new JSONObject(data);
			Iterator<String> keyIter = root1.keys();
			while (keyIter.hasNext()) {
				GeneralVariable gv = new GeneralVariable();
				String key = keyIter.next();
				JSONObject m = root1.getJSONObject(key);
				gv.title = m.getString("infoname");
				gv.info = m.getString("info");
				gv.date = m.getString("publishtime");
				gv.formwhere = m.getString("formwhere");
				list.add(gv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	// 下拉listview刷新事件
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		/**
		 * 下拉刷新时执行
		 */
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the header with the current date and time before the reload starts.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		/**
		 * 上拉加载时执行
		 */
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Same timestamp for the footer, then asks for the next page.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause below so the analytics service can measure time on
		// this screen.
		MobclickAgent.onPageStart("StudyAbroad"); //统计页面
		MobclickAgent.onResume(this);		//友盟统计时长
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StudyAbroad"); 
		MobclickAgent.onPause(this);
	}

}
