/*
 * Shows a paged news list for a province the user picks, with the choice kept in the "userInfo"
 * SharedPreferences under BASED_PROVINCE2 and BASED_CODE2. Three loaders run the HTTP post on a
 * worker thread: getData for the first load, refreshData for pull-down and moreData for pull-up.
 * Each posts its result to the single handler, tagged with what values 1, 2 or 3. The handler then
 * updates the adapter's list, ends the pull-to-refresh animation and closes the progress dialog on
 * the UI thread. Tapping a row opens NewsInformation, and the home button starts CityHome for
 * request code 2 to change the province.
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
import android.view.KeyEvent;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class General extends Activity {
	/**
	 * code is sent to the server as filter_pid and type is sent as type in every request; both
	 * keep these defaults only until onCreate reads the stored preferences.
	 */
	private String province = "北京", code = "1", type = "1";
	private SharedPreferences sp;
	/**
	 * Used as the request limit and also as the page size that moreData divides by to find the
	 * next page index.
	 */
	private int pageNum = 15;
	private TextView tvProvince, home;
	private GeneralAdapter adapter;
	/**
	 * Created by loadingFace and dismissed by the handler once a response arrives.
	 */
	private ProgressDialog progressDialog = null;
	private PullToRefreshListView listView;
	private Button btnHomePro, back;
	private String data, name, content, img, formwhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_general);
		MobclickAgent.updateOnlineConfig(this);
		// 获取默认地区
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		// An empty stored value falls back to the default province; the same pattern is repeated
		// in getData and onRestart.
		province = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp.getString(
				"BASED_CODE2", "");
		home = (TextView) findViewById(R.id.general_hometown);
		home.setText(province);
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Without a network, the back, home and list views get no listeners or adapter, so
		// listView and adapter stay null.
		if (info == null || !info.isAvailable()) {
			// 网络不可用
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG)
					.show();
		} else {
			// 网络正常
			getData();
			// 返回按钮
			back = (Button) findViewById(R.id.general_back);
			back.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					General.this.finish();
				}
			});
			// 家乡位置
			btnHomePro = (Button) findViewById(R.id.general_home);
			btnHomePro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(General.this, CityHome.class);
					startActivityForResult(intent, 2);
				}
			});
			listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
			adapter = new GeneralAdapter(this);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			// 点击事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list counts its header row in position, so one is
					// subtracted to index the adapter's data.
					Map<String, String> item = adapter.mList
							.get(position - 1);
					Intent intent = new Intent(General.this,
							NewsInformation.class);
					intent.putExtra("infoName", item.get("infoname"));
					intent.putExtra("info", item.get("info"));
					intent.putExtra("date", item.get("publishtime"));
					intent.putExtra("formwhere", item.get("formwhere"));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Mode BOTH makes a pull-down call refreshData and a pull-up call moreData through
	 * MyOnRefreshListener2.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv,
			GeneralAdapter adapter) {
		// 设置可以下拉和上拉。
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		// 设置列表适配器。
		rtflv.setAdapter(adapter);
	}

	/**
	 * 显示progress对话框
	 * 
	 * @param message
	 */
	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(General.this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		loadingFace("正在加载数据...");
		// 获取默认地区
		province = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE2", "");
		code = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp.getString(
				"BASED_CODE2", "");
		// The post runs off the UI thread, and the reply string travels as msg.obj with what=1 to
		// the handler. getData re-reads the preferences first, so callers must commit new values
		// before calling it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage(1);
				// The request body is a single-quoted JSON-like string built by concatenation,
				// always asking for page 0 with pageNum entries.
				String sql = "{'load':'readnews','filter_pid':'" + code + "','type':'" + type
						+ "','page':'0','limit':'" + pageNum + "'}";
				String url = BasicString.baseUrl + "/info/news.aspx?load=readnews";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url,
						General.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	public void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(2);
				String sql = "{'load':'readnews','filter_pid':'" + code + "','type':'" + type
						+ "','page':'0','limit':'" + pageNum + "'}";
				String url = BasicString.baseUrl + "/info/news.aspx?load=readnews";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url,
						General.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	public void moreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnStr = "";
				// Example: with 30 loaded rows and pageNum 15, page is 2 and 30 % 15 == 0, so page
				// 2 is requested. With 20 rows, 20 % 15 = 5, so nothing is posted and an empty
				// string is sent with what=3.
				int page = adapter.mList.size() / pageNum;
				// 只有当前页已满时才请求下一页
				if (adapter.mList.size() % pageNum == 0) {
					String sql = "{'load':'readnews','filter_pid':'" + code + "','type':'" + type
							+ "','page':'" + page + "','limit':'" + pageNum
							+ "'}";
					String url = BasicString.baseUrl + "/info/news.aspx?load=readnews";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(sql, url, General.this);
				}
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	public ArrayList<GeneralVariable> mList = new ArrayList<GeneralVariable>();

	/**
	 * Created with the activity on the UI thread, so handleMessage can touch the views and the
	 * adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// These two checks run for every message kind before the switch, so a matching
				// reply shows its toast and then still reaches its case.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(General.this,
							BasicString.wrong_msg_string, Toast.LENGTH_LONG)
							.show();
				} else if (returnStr.equals("0")) {
					Toast.makeText(General.this, "对不起，没有相关数据！",
							Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				// 初始化
				case 1:
					if (returnStr.equals("{}")
							|| returnStr.equals("")
							|| returnStr.equals("-1")) {
						Toast.makeText(General.this, "对不起，没有相关数据！",
								Toast.LENGTH_LONG).show();
					} else {
						ArrayList<Map<String, String>> temList = (ArrayList<Map<String, String>>) AnalysisJson
								.getList(returnStr, "data",
										"status");
						// The clone gives the adapter its own shallow copy of the parsed list.
						adapter.mList = (List<Map<String, String>>) temList
								.clone();
					}
					// Runs for both the empty and the parsed reply, so the list redraws, the pull
					// animation stops and the dialog is cleared in either case.
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					if (null != progressDialog) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				// 刷新
				case 2:
					// 刷新失败时保留原有数据
					if (returnStr.equals(BasicString.wrong_msg_string)) {
						listView.onRefreshComplete();
						break;
					}
					// A refresh replaces the list rather than appending; a null parse result
					// becomes an empty list so a later addAll in case 3 has a list to extend.
					adapter.mList.clear();
					adapter.mList = AnalysisJson.getList(returnStr, "data",
							"status");
					if (adapter.mList == null) adapter.mList = new ArrayList<Map<String, String>>();
					if (adapter.mList == null || adapter.mList.size() == 0)
						Toast.makeText(General.this, "对不起，没有相关数据！",
								Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
					break;
				// 加载更多
				case 3:
					// getCollectList parses the reply only to test whether it holds entries. The
					// empty string from a skipped request fails parsing and returns an empty list,
					// which shows the no-more-data toast.
					mList = getCollectList(returnStr, 0);
					if (mList == null || mList.size() == 0)
						Toast.makeText(General.this, "对不起，没有更多的数据！",
								Toast.LENGTH_SHORT).show();
					else if (!returnStr.equals("{}")
							&& !returnStr.equals("")
							&& !returnStr.equals("-1")) {
						adapter.mList.addAll(AnalysisJson
								.getList(returnStr, "data",
										"status"));
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != progressDialog) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * Both directions first stamp the header's last-updated label with the current date and time,
	 * then start the matching loader.
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}

	/**
	 * 数据解析
	 * 
	 * @param returnStr
	 * @param status
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<GeneralVariable> getCollectList(String returnStr, int status) {
		// Returns the entries parsed before any failure; an exception is only printed, so an
		// unparsable reply yields an empty list.
		ArrayList<GeneralVariable> list = new ArrayList<GeneralVariable>();
		try {
			JSONObject json = new JSONObject(returnStr);
			String data = json.getString("data");
			// The "data" field holds JSON text that is parsed a second time; each of its keys maps
			// to one news object whose four fields are copied.
			json = new JSONObject(data);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				GeneralVariable gv = new GeneralVariable();
				String key = keys.next();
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

	/**
	 * 从activity返回
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when the stored province differs from the shown one. getData reads the
		// preferences itself, so the request uses the new code even though the fields are assigned
		// afterwards.
		if (!province.equals(sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp.getString("BASED_PROVINCE2", ""))) {
			getData();
			// 获取默认地区
			province = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京"
					: sp.getString("BASED_PROVINCE2", "");
			code = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
					.getString("BASED_CODE2", "");
			// 显示家乡
			home.setText(province);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning data changes nothing.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 2:
			province = data.getStringExtra("cityName");
			code = data.getStringExtra("stationName");
			// Both values are committed before getData runs, because getData reloads province and
			// code from the preferences.
			sp.edit().putString("BASED_PROVINCE2", province).commit();
			sp.edit().putString("BASED_CODE2", code).commit();
			home = (TextView) findViewById(R.id.general_hometown);
			home.setText(province);
			getData();
			break;
		}
	}

	/**
	 * 再按一次退出
	 */
	private static long exitTime = 0;

	/**
	 * The first back press shows a toast and records the time in the static exitTime. A second
	 * press within 2000 ms finishes the activity and ends the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to MobclickAgent as the page "General"; onPause closes the same page
		// name.
		MobclickAgent.onPageStart("General");// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("General");
		MobclickAgent.onPause(this);
	}
}
