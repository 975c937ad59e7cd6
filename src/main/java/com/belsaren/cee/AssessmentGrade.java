/*
 * Shows the colleges a candidate's score can reach and lets the user page through them and share
 * the result. onCreate reads the provinces from SharedPreferences and the subject, year, score and
 * arts/science flag from AssessmentVariable, then getData posts the first page from a worker
 * thread. Every network call sends its reply to the shared handler with a code: 1 for the first
 * load, 2 for pull-down refresh and 3 for pull-up paging. The handler parses the reply with
 * getCollectList and replaces or extends the adapter's rows. The share popup builds its text from
 * the first three rows on screen.
 */
package com.belsaren.cee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.AssessmentVariable;
import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.adapter.GradeAdapter;
import com.belsaren.college.SchoolInformation;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentGrade extends Activity {
	/**
	 * 基准省份 高考省份 学科 年份 分数
	 */
	private String province, homePro, type = "全部", year = "2012", gradeVal = "0";
	private SharedPreferences sp;
	/**
	 * code and homeCode are the base and home province codes from preferences, each falling back
	 * to "1"; wenli is the arts/science flag.
	 */
	private String code = "1", wenli = "1", homeCode = "1";
	// 每页显示的记录数
	private int pageNum = 15;
	/**
	 * Created on the first showPopWindom call and reused after that.
	 */
	private PopupWindow window = null;
	private String apkUrl;
	/**
	 * Reassigned by getCollectList on every parse, so it holds only the latest reply. The adapter
	 * receives copies or appended rows rather than this instance.
	 */
	public ArrayList<GradeCollegeVariable> list = new ArrayList<GradeCollegeVariable>();
	/**
	 * Set by loadingFace only for the first load; refresh and paging show no dialog.
	 */
	private ProgressDialog progressDialog = null;
	private PullToRefreshListView listView;
	private Button share, agBack;
	private TextView tvTitle, tvhomePro;
	private GradeAdapter adapter;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// The error toast does not stop processing; the switch below still runs with the
				// same string.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(AssessmentGrade.this,
							BasicString.wrong_msg_string, Toast.LENGTH_LONG)
							.show();
				}
				switch (msg.what) {
				case 1:
					// Only case 1 screens out "{}", "" and "-1". Any of these shows the no-records
					// toast and leaves the current rows as they are.
					if (!returnStr.equals("{}") && !returnStr.equals("")
							&& !returnStr.equals("-1")) {
						list = getCollectList(returnStr, 0);
						if (list.size() > 0) {
							// The adapter gets a copy, so later rebinding of list does not change
							// what is shown.
							adapter.mList = new ArrayList<GradeCollegeVariable>(
									list);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(AssessmentGrade.this,
								"对不起，没有相关记录！", Toast.LENGTH_LONG).show();
					}
					// Runs on both branches, so the pull indicator is cleared and the dialog is
					// closed even when nothing was found.
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case 2:
					if (msg.obj != null) {
						String newResult = msg.obj.toString();
						// An empty or unparsable reply gives an empty list, which shows the toast
						// and keeps the old rows on screen.
						list.clear();
						list = getCollectList(newResult, 0);
						if (list.size() == 0) {
							Toast.makeText(AssessmentGrade.this,
									"对不起，没有相关记录！", Toast.LENGTH_SHORT).show();
						}
						if (!list.isEmpty()) {
							// A refresh replaces the shown rows with page 0, unlike case 3, which
							// appends.
							adapter.mList = new ArrayList<GradeCollegeVariable>(list);
							adapter.notifyDataSetChanged();
						}

					}
					listView.onRefreshComplete();
					if (progressDialog != null)
						progressDialog.dismiss();
					break;

				case 3:
					if (msg.obj != null) {
						String moreResult = msg.obj.toString();
						// moreData sends "" when the last page was partial. Parsing "" fails, so
						// the list comes back empty and the no-more-data toast is shown.
						list.clear();
						list = getCollectList(moreResult, 0);
						if (list.size() == 0) {
							Toast.makeText(AssessmentGrade.this,
									"对不起，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
						if (!list.isEmpty()) {
							// Appends the new page after the rows already shown, so paging grows
							// the list by up to pageNum rows at a time.
							adapter.mList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if (progressDialog != null)
						progressDialog.dismiss();
					break;
				}

			} catch (Exception e) {
				// Any failure here is only logged, so the refresh indicator may stay visible if
				// the exception happens before onRefreshComplete.
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.assessment_grade);
		MobclickAgent.updateOnlineConfig(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An absent or empty preference falls back to 北京 and code "1"; the home province uses the
		// same defaults.
		province = sp.getString("BASED_PROVINCE1", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE1", "");
		code = sp.getString("BASED_CODE1", "").equals("") ? "1" : sp.getString(
				"BASED_CODE1", "");
		homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
				.getString("BASED_CODE2", "");
		apkUrl = sp.getString("APKURL", "");
		wenli = AssessmentVariable.type;
		// 全部 is sent to the server as "0"; any other course name is sent as it is.
		type = AssessmentVariable.course.equals("全部") ? "0"
				: AssessmentVariable.course;
		year = AssessmentVariable.date;
		gradeVal = AssessmentVariable.val;
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Without an active network only the toast is shown; no request is sent and no view gets a
		// listener.
		if (info != null && info.isAvailable()) {
			// The request starts before listView and adapter are assigned. Its reply can only be
			// handled after onCreate returns, because the handler runs on this same main thread.
			getData();
			agBack = (Button) findViewById(R.id.ag_back);
			tvTitle = (TextView) findViewById(R.id.ag_title);
			agBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			agBack.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = getIntent();
					// Returns result code 14 to the caller along with the intent that started this
					// screen.
					AssessmentGrade.this.setResult(14, intent);
					AssessmentGrade.this.finish();
				}
			});
			share = (Button) findViewById(R.id.ag_share);
			share.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					showPopWindom();
				}
			});
			listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
			adapter = new GradeAdapter(this, list);
			listView.setAdapter(adapter);
			initPullToRefreshListView(listView, adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list puts its loading header before the data rows, so a
					// tapped row at position p is the row at p - 1.
					GradeCollegeVariable gv = adapter.mList.get(position - 1);
					Intent intent = new Intent(AssessmentGrade.this, SchoolInformation.class);
					intent.putExtra("collegeName", gv.major);
					intent.putExtra("collegeId", gv.majorId);
					intent.putExtra("year", year);
					intent.putExtra("type", type);
					intent.putExtra("hight", gv.hight);
					intent.putExtra("aver", gv.aver);
					// Opens the college details with request code 8. The year and type passed are
					// the query values, not values from the row.
					startActivityForResult(intent, 8);
				}
			});
		} else
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG)
					.show();
	}

	// 弹窗
	protected void showPopWindom() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.share_windom, null);
		// 取消按钮
		Button btnCancel = (Button) mView.findViewById(R.id.share_bt_cancel);
		btnCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareQzone = (ImageButton) mView
				.findViewById(R.id.share_ib_qzone);
		shareQzone.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareTenwb = (ImageButton) mView
				.findViewById(R.id.share_ib_tencentwb);
		shareTenwb.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareWx = (ImageButton) mView
				.findViewById(R.id.share_ib_wechat);
		shareWx.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		shareQzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQzone("QZone");
				window.dismiss();
			}
		});
		shareWx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWechatMoments("WechatMoments");
				window.dismiss();
			}
		});
		shareTenwb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToTencentWeibo("TencentWeibo");
				window.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// Each call inflates a new view, but the window is built only on the first call and keeps
		// the view from that call.
		if (window == null) {
			window = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shows the window at the bottom of the root view ag, full width and wrapped to its
		// content's height.
		window.showAtLocation((View) findViewById(R.id.ag), Gravity.BOTTOM, 0, 0);
	}

	protected void shareToQzone(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));
		// title标题
		oks.setTitle("敢不敢查一查自己的分数能上那些大学");
		// titleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(apkUrl);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// Joins at most the first three names with "、" and drops the trailing one: A, B, C, D
		// gives "A、B、C"; an empty list leaves "". It reads the rows on screen, whatever was paged.
		String n = "";
		int c = 0;
		for (int i = 0; i < adapter.mList.size(); i++) {
			GradeCollegeVariable gcv = adapter.mList.get(i);
			n += (gcv.major + "、");
			c++;
			if (c >= 3)
				break;
		}
		if (n.length() > 0)
			n = n.substring(0, n.length() - 1);
		oks.setText("我考了" + gradeVal + "分，通过高考帮帮查找到我能上" + n
				+ "这些大学等");
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://www.sharesdk.cn");
		// venueName 此参数仅在分享Facebook时有用，是分享内容的产地名称
		oks.setVenueName("ShareSDK");
		// platform如果不填写，默认会显示一个九宫格的平台列表
		oks.setPlatform(platform);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Same text as shareToQzone plus apkUrl, without a title or title link.
	 */
	protected void shareToWechatMoments(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		String n = "";
		int c = 0;
		for (int i = 0; i < adapter.mList.size(); i++) {
			GradeCollegeVariable gcv = adapter.mList.get(i);
			n += (gcv.major + "、");
			c++;
			if (c >= 3)
				break;
		}
		if (n.length() > 0)
			n = n.substring(0, n.length() - 1);
		oks.setText("我考了" + gradeVal + "分，通过高考帮帮查找到我能上" + n
				+ "这些大学等等，你能上那些学校?赶快查一查！" + apkUrl);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://www.sharesdk.cn");
		// venueName 此参数仅在分享Facebook时有用，是分享内容的产地名称
		oks.setVenueName("ShareSDK");
		// platform如果不填写，默认会显示一个九宫格的平台列表
		oks.setPlatform(platform);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Same as shareToWechatMoments, but the text ends with a fixed download link instead of apkUrl.
	 */
	protected void shareToTencentWeibo(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		String n = "";
		int c = 0;
		for (int i = 0; i < adapter.mList.size(); i++) {
			GradeCollegeVariable gcv = adapter.mList.get(i);
			n += (gcv.major + "、");
			c++;
			if (c >= 3)
				break;
		}
		if (n.length() > 0)
			n = n.substring(0, n.length() - 1);
		oks.setText("我考了"
				+ gradeVal
				+ "分，通过高考帮帮查找到我能上"
				+ n
				+ "这些大学等等，你能上那些学校?赶快查一查！（来自高考帮帮）http://zhushou.360.cn/detail/index/soft_id/1560923");
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://www.sharesdk.cn");
		// venueName 此参数仅在分享Facebook时有用，是分享内容的产地名称
		oks.setVenueName("ShareSDK");
		// platform如果不填写，默认会显示一个九宫格的平台列表
		oks.setPlatform(platform);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);

	}

	private void loadingFace(String str) {
		// Replaces any earlier dialog reference; the handler dismisses the dialog and sets this
		// field back to null in case 1.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	// 初始化数据
	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			public void run() {
				// Takes the message before the request so the reply can be attached as msg.obj and
				// sent to the handler.
				Message msg = handler.obtainMessage(1);
				// Single-quoted JSON-like body. 'load':'range' asks for the colleges that match
				// the score, starting at page 0 with pageNum rows per page.
				String sql = "{'load':'range','proadd':'" + code
						+ "','year':'" + year + "','type':'" + type
						+ "','pro':'" + homeCode
						+ "','iswenli':'" + wenli + "','val':'" + gradeVal
						+ "','page':'0','limit':'" + pageNum
						+ "'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				// Blocks this worker thread until the reply arrives; the string, whatever it
				// holds, goes to the handler as msg.obj.
				String returnStr = httpData.postData(sql, url, AssessmentGrade.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	// 下拉刷新
	public void refreshData() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Same request as getData with code 2, so the handler replaces the rows but opens
				// no dialog.
				Message msg = handler.obtainMessage(2);
				String sql = "{'load':'range','proadd':'" + code
						+ "','year':'" + year + "','type':'"
						+ type + "','pro':'" + homeCode
						+ "','iswenli':'" + wenli + "','val':'" + gradeVal
						+ "','page':'0','limit':'" + pageNum
						+ "'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, AssessmentGrade.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	// 更多
	public void moreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Page indexes start at 0, so the number of full pages loaded is the next index.
				// For example, 30 rows with pageNum 15 gives page 2.
				int page = adapter.mList.size() / pageNum;
				String returnStr = "";
				// A partial last page means nothing more exists. For example, 20 rows gives 20 %
				// 15 = 5, so no request is sent and returnStr stays "".
				if (adapter.mList.size() % pageNum == 0) {
					String sql = "{'load':'range','proadd':'" + code
							+ "','year':'" + year + "','type':'"
							+ type + "','pro':'" + homeCode
							+ "','iswenli':'" + wenli + "','val':'" + gradeVal
							+ "','page':'" + page + "','limit':'"
							+ pageNum + "'}";
					String url = BasicString.baseUrl
							+ "/activity/activity.aspx";
					HttpData httpData = new HttpData();
					returnStr = httpData.postData(sql, url, AssessmentGrade.this);
				}
				// Sent even when no request was made, so the handler always ends the pull-up
				// indicator.
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	protected ArrayList<GradeCollegeVariable> getCollectList(String returnStr, int lon) {
		// Rebinds the field before filling it, so callers that assign the result get this same new
		// list.
		list = new ArrayList<GradeCollegeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> keyIter = jsonObject.keys();
			// Each top-level key holds one college object. The rows follow the order of
			// JSONObject.keys(), which need not match the order in the reply.
			while (keyIter.hasNext()) {
				GradeCollegeVariable grade = new GradeCollegeVariable();
				String key = keyIter.next();
				JSONObject json = jsonObject.getJSONObject(key);
				grade.major = json.getString("name");
				grade.hight = json.getString("mosts");
				grade.low = json.getString("lows");
				grade.aver = json.getString("avers");
				grade.disml = json.getString("disml");
				grade.majorId = json.getString("id");
				grade.proId = json.getString("proid");
				list.add(grade);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Pull-down calls refreshData and pull-up calls moreData. Both stamp the current date and time
	 * on the loading label first.
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			// 更新下拉布局的更新时间
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 在核心的mode为，Mode.Both的时候才会调用
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 更新上拉布局的更新时间
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 在核心的mode为，Mode.Both的时候才会调用
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}
	}

	private void initPullToRefreshListView(PullToRefreshListView rtflv,
			GradeAdapter adapter) {
		// 设置当前加载模式
		rtflv.setMode(Mode.BOTH);
		// 下拉刷新布局和上拉加载更多布局都有时回调两个监听
		// 由于Mode.BOTH时是回调两个监听所以此监听为PullToRefreshBase.OnRefreshListener2
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		// 设置Adapter
		rtflv.setAdapter(adapter);
	}

	protected void onResume() {
		super.onResume();
		// Reports this screen's start and the activity resume to the analytics SDK; onPause sends
		// the matching end calls.
		MobclickAgent.onPageStart("AssessmentGrade");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AssessmentGrade");
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// Stops the share SDK that onCreate started, before the activity itself is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
