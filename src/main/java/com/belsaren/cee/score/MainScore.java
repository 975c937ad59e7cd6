/*
 * Shows a paged list of college score rows that a server returns for the filters the user picks
 * (is211, is985, wenli, batch, year and two provinces), inside a list that can be pulled down or
 * up. Each fetch starts a new thread that builds a single-quoted JSON-like request from the
 * current filter fields, posts it through HttpData and passes the reply to the main-thread handler
 * under a message code: 0 for the year list, 1 for the first load, 2 for a refresh that replaces
 * rows, 3 for a further page that is appended. The filter fields are shared between UI callbacks
 * and these threads. The two province choices are stored in the "userInfo" preferences and read
 * back in onCreate.
 */
package com.belsaren.cee.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.FindVariable;
import com.belsaren.Variable.GVariable;
import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.adapter.GradeAdapter;
import com.belsaren.cee.DialogLogin;
import com.belsaren.college.AdmissionLine;
import com.belsaren.college.City;
import com.belsaren.college.CityHome;
import com.belsaren.college.Collect;
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScore extends Activity {
	/**
	 * Page size sent as 'limit' and used by moreData to work out the page number: 30 rows on
	 * screen means page 2 is asked for next.
	 */
	private int pageNum = 15;
	/**
	 * Holds the rows of the last parsed reply; getCollectList replaces this field on every call
	 * rather than filling the old list.
	 */
	public ArrayList<GradeCollegeVariable> list = new ArrayList<GradeCollegeVariable>();
	private PopupWindow yearPw, pcPw, setPw;
	private ListView yMenuListView, mMenuListView;
	private View yMenuView, mMenuView;

	private TextView tvsubject, tvpic, tvdate, tvprovince, tvHometown;

	/**
	 * Overwritten from preferences in onCreate; homeCode is sent as 'pro' in every request and
	 * passed on to SchoolInform.
	 */
	private String homePro = GVariable.province;
	private String homeCode = GVariable.code;

	/**
	 * Field code is sent as 'proadd'; both fields get their values, with defaults, in onCreate.
	 */
	private String province = "";
	private String code = "";

	/**
	 * Filter values are sent as strings exactly as stored; the flags take "0" or "1", and pic is
	 * "0" or a picCh label.
	 */
	private String is211 = "0";
	private String is985 = "0";
	private String wenli = "1";
	private String pic = "0";
	private String year = "2013";
	private String collegeCode = "0";

	private String userId = "";

	private PullToRefreshListView listView;
	private GradeAdapter adapter;

	private LinearLayout llChoose, llPc, llYear, llPro, llHometown;

	private ProgressDialog progressDialog = null;

	/**
	 * Starts with one entry until the year reply arrives; the year button uses a length below 2 to
	 * decide whether to fetch the years again.
	 */
	private String[] dateYear = { "2014" };
	/**
	 * Index 0 stands for no batch filter and maps to pic "0"; every other index sends its label
	 * itself as pic.
	 */
	private String[] picCh = { "全部", "本科一批", "本科二批", "本科三批", "提前批", "专科" };
	/**
	 * Entry 0 is rewritten before each menu is shown to match the login state; the indexes match
	 * the cases in initSetPopupWindow.
	 */
	private String[] setCh = { "登录", "录取划线", "收藏的学校" };

	/**
	 * Static, so it starts at 0 and the first back press is always more than 2000 ms after it.
	 */
	private static long exitTime = 0;

	private TextView tvPro, tvYear, tvPc, tvHomeProvince;
	private CheckBox cb211, cb985;
	private ImageButton ibLine, ibFind, ibSet;
	private Button cgBack;
	private Switch switchType;

	private SharedPreferences sp;

	/**
	 * Set when the year menu was asked for before a usable year list existed; case 0 of the
	 * handler then opens the menu and clears it.
	 */
	private Boolean blYear = false;

	/**
	 * Created while the activity is built on the main thread, so every reply from the worker
	 * threads is handled there and can touch views. The outer try covers the whole body, so any
	 * exception, including one from a null obj, ends handling of that message quietly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String returnStr = msg.obj.toString();
			try {
				// These two checks run for every message code, before the switch; the matching
				// case still runs afterwards.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(MainScore.this,
							BasicString.wrong_msg_string, Toast.LENGTH_LONG)
							.show();
				} else if (returnStr.equals("0")) {
					Toast.makeText(MainScore.this, "对不起，没有相关记录！",
							Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				case 0:
					try {
						String returnYear = msg.obj.toString();
						// Only a reply other than "{}", "" and "-1" is parsed, and AnalysisJson
						// returning null counts as a bad reply; the break then leaves the switch,
						// with the dialog already closed.
						if (returnYear.equals(BasicString.wrong_msg_string)) {
							Toast.makeText(MainScore.this,
									BasicString.wrong_msg_string,
									Toast.LENGTH_LONG).show();
						} else if (!returnYear.equals("{}")
								&& !returnYear.equals("")
								&& !returnYear.equals("-1")) {
							List<Map<String, String>> list = AnalysisJson
									.getList(returnYear, "data", "status");
							if (list == null) {
								Toast.makeText(MainScore.this,
										BasicString.wrong_msg_string,
										Toast.LENGTH_LONG).show();
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								break;
							}
							// The year list is rebuilt in reply order from each map's "year"
							// value, so three maps give three menu entries, and from then on a tap
							// on the year bar opens the menu at once.
							dateYear = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								Map<String, String> map = list.get(i);
								dateYear[i] = map.get("year");
							}
							// Opens the menu only when the user tapped the year bar while the list
							// was short, so a plain startup fetch does not pop it up.
							if (blYear) {
								blYear = false;
								initYearPopupWindow();
							}
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// An empty-looking reply clears the rows on screen; a reply that parses to no
					// rows leaves the old rows in place.
					if (!returnStr.equals("{}") && !returnStr.equals("")
							&& !returnStr.equals("-1")) {

						list = getCollectList(returnStr, 0);

						if (list.size() > 0) {
							adapter.mList = new ArrayList<GradeCollegeVariable>(
									list);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(MainScore.this, "对不起，没有相关数据！",
								Toast.LENGTH_LONG).show();
						adapter.mList.clear();
						adapter.notifyDataSetChanged();
					}
					// Resets the pull header in every branch so the list can be pulled again.
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case 2:
					if (msg.obj != null) {
						String returnStr1 = msg.obj.toString();

						// This clears only the field list. The adapter holds its own copy, so the
						// rows on screen stay until the reply is read; a reply without rows empties them.
						list.clear();
						list = getCollectList(returnStr1, 0);

						if (list.size() == 0) {
							Toast.makeText(MainScore.this, "对不起，没有相关数据！",
									Toast.LENGTH_SHORT).show();
							adapter.mList.clear();
							adapter.notifyDataSetChanged();
						}

						if (!list.isEmpty()) {
							adapter.mList = new ArrayList<GradeCollegeVariable>(
									list);
							adapter.notifyDataSetChanged();
						}

					}

					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					break;
				// For a further page, an empty result means no more rows. moreData sends "" when
				// the row count is not a multiple of pageNum: with 20 rows, 20 % 15 is 5, no
				// request is made, "" fails to parse, the list comes back empty and the toast
				// shows.
				case 3:

					if (msg.obj != null) {
						String returnStr1 = msg.obj.toString();

						list.clear();
						list = getCollectList(returnStr1, 0);

						if (list.size() == 0) {
							Toast.makeText(MainScore.this, "对不起，没有更多的数据！",
									Toast.LENGTH_SHORT).show();
						}

						if (!list.isEmpty()) {
							// Appends to the adapter's rows instead of replacing them, so rows
							// keep their order: page 0, then page 1, and so on.
							adapter.mList.addAll(list);
							adapter.notifyDataSetChanged();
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

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_score);

		MobclickAgent.updateOnlineConfig(this);

		// An empty stored value falls back to "北京" with code "1", for both the province and the
		// home province.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = sp.getString("USER_ID", "");
		province = sp.getString("BASED_PROVINCE1", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE1", "");
		code = sp.getString("BASED_CODE1", "").equals("") ? "1" : sp.getString(
				"BASED_CODE1", "");

		homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp
				.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
				.getString("BASED_CODE2", "");

		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Only with an active network are the filters copied, the list wired up and the requests
		// started; without one, the views and listeners stay unset.
		if (info != null && info.isAvailable()) {

			is211 = FindVariable.td211;
			is985 = FindVariable.td985;
			wenli = FindVariable.type;
			// Maps the "全部" course to pic "0" and any other course label to itself, the same way
			// the batch menu does.
			if (FindVariable.course.equals("全部")) {
				pic = "0";
			} else {
				pic = FindVariable.course;
			}
			year = FindVariable.date;
			collegeCode = FindVariable.collegeCode;
			// The reply is handled on the main thread only after onCreate returns, so by then
			// listView and adapter already exist for case 1.
			getData();

			initView();

			listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
			adapter = new GradeAdapter(this, list);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list puts a header row first, so positions are off by
					// one: tapping the first row gives position 1, which is mList.get(0).
					GradeCollegeVariable grade = adapter.mList.get(position - 1);
					Intent intent = new Intent(MainScore.this,
							SchoolInform.class);
					intent.putExtra("collegeName", grade.major);
					intent.putExtra("collegeId", grade.majorId);
					// Sends the current year, pic and homeCode along with the row's own fields, so
					// the detail screen uses the same filters as the list.
					intent.putExtra("year", year);
					intent.putExtra("type", pic);
					intent.putExtra("hight", grade.hight);
					intent.putExtra("aver", grade.aver);
					intent.putExtra("proId", homeCode);
					startActivity(intent);
				}
			});

			// Fetches the real year list after the first load has been started; its reply replaces
			// the single default entry.
			getYear();

		} else {
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void initView() {
		tvHometown = (TextView) findViewById(R.id.top_tv_hometown);
		tvHometown.setText(homePro);

		tvPro = (TextView) findViewById(R.id.score_top_tv_pro);
		tvPro.setText(province);

		tvYear = (TextView) findViewById(R.id.top_tv_year);

		tvPc = (TextView) findViewById(R.id.top_tv_pc);

		switchType = (Switch) findViewById(R.id.score_switch);
		// Checked sets wenli to "1", unchecked to "0"; each toggle reloads page 0 with the loading
		// dialog.
		switchType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch switchView, boolean isChecked) {
				if (isChecked) {
					wenli = "1";
				} else {
					wenli = "0";
				}
				getData();
			}
		});

		cb211 = (CheckBox) findViewById(R.id.sroce_cb_211);
		cb985 = (CheckBox) findViewById(R.id.sroce_cb_985);
		// The same pattern as the switch: each toggle sets its flag to "1" or "0" and reloads page
		// 0.
		cb211.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					is211 = "1";
				} else {
					is211 = "0";
				}
				getData();
			}
		});
		cb985.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					is985 = "1";
				} else {
					is985 = "0";
				}
				getData();
			}
		});

		llChoose = (LinearLayout) findViewById(R.id.choose_ll_ref);
		llPc = (LinearLayout) findViewById(R.id.score_ll_pc);
		llPc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initSortPopupWindow();
			}
		});

		llYear = (LinearLayout) findViewById(R.id.goods_list_ll_top_year);
		llYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the default single entry or a one-year reply, the years are fetched again.
				// blYear is set after the thread starts, but the reply is handled on the main
				// thread after this click returns, so case 0 still sees it as true.
				if (dateYear.length < 2) {
					loadingFace("正在加载数据...");
					getYear();
					blYear = true;
				} else {
					blYear = false;
					initYearPopupWindow();
				}

			}
		});

		llPro = (LinearLayout) findViewById(R.id.goods_list_ll_top_pro);
		llPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainScore.this, City.class);
				// Request codes 1 and 2 choose the branch in onActivityResult: 1 for the score
				// province, 2 for the home province.
				startActivityForResult(intent, 1);
			}
		});

		ibFind = (ImageButton) findViewById(R.id.score_ib_find);
		ibFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainScore.this, ScoreEvaluate.class);
				startActivity(intent);
			}
		});
		llHometown = (LinearLayout) findViewById(R.id.top_ll_hometown);
		llHometown.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainScore.this, CityHome.class);
				startActivityForResult(intent, 2);
			}
		});

		ibSet = (ImageButton) findViewById(R.id.mail_ib_settin);
		ibSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A stored LOGIN_METHON of "login" turns entry 0 into logout; any other value, or
				// none, keeps login.
				if (sp.getString("LOGIN_METHON", "no").equals("login")) {
					setCh[0] = "注销";
				} else {
					setCh[0] = "登录";
				}
				initSetPopupWindow();
			}
		});

	}

	/**
	 * 设置下拉刷新参数
	 */
	private void initPullToRefreshListView(PullToRefreshListView rtflv,
			GradeAdapter adapter) {
		// BOTH enables pull-down, which calls refreshData, and pull-up, which calls moreData,
		// through MyOnRefreshListener2.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		rtflv.setAdapter(adapter);
	}

	private void loadingFace(String str) {
		// Each call replaces the field; the handler dismisses and clears whichever dialog the
		// field points to when a reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Message code 1 routes the reply to the first-load case, which also clears rows
				// on an empty reply.
				Message msg = handler.obtainMessage(1);

				// Always asks for page 0 with limit pageNum, reading the filter fields when the
				// thread runs, for example
				// {'load':'grade','is211':'0',...,'page':'0','limit':'15'}.
				String sql = "{'load':'grade'," + "'is211':'" + is211 + "',"
						+ "'is985':'" + is985 + "'," + "'college':'"
						+ collegeCode + "'," + "'proadd':'" + code + "',"
						+ "'year':'" + year + "'," + "'type':'" + pic + "',"
						+ "'pro':'" + homeCode + "'," + "'iswenli':'" + wenli
						+ "'," + "'page':'0'," + "'limit':'" + pageNum + "'}";

				String url = BasicString.baseUrl + "/activity/activity.aspx";

				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, MainScore.this);
				msg.obj = returnStr;
				msg.sendToTarget();

			}
		}).start();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Sends the same page-0 request as getData but without a loading dialog; code 2 makes the
		// handler replace the rows.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String sql = "{'load':'grade'," + "'is211':'" + is211 + "',"
						+ "'is985':'" + is985 + "'," + "'college':'"
						+ collegeCode + "'," + "'proadd':'" + code + "',"
						+ "'year':'" + year + "'," + "'type':'" + pic + "',"
						+ "'pro':'" + homeCode + "'," + "'iswenli':'" + wenli
						+ "'," + "'page':'0'," + "'limit':'" + pageNum + "'}";

				String url = BasicString.baseUrl + "/activity/activity.aspx";

				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, MainScore.this);

				Message msg = handler.obtainMessage(2);
				msg.obj = returnStr;
				msg.sendToTarget();

			}
		}).start();
	}

	/**
	 * 加载更多数据
	 */
	public void moreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the adapter's row count on the worker thread; a full set of pages gives
				// the next index, for example 45 rows / 15 = page 3.
				int page = adapter.mList.size() / pageNum;

				String returnStr = "";

				// A count that is not a whole number of pages means the last reply was short, so
				// no request is made and returnStr stays "".
				if (adapter.mList.size() % pageNum == 0) {
					String sql = "{'load':'grade'," + "'is211':'" + is211 + "',"
							+ "'is985':'" + is985 + "'," + "'college':'"
							+ collegeCode + "'," + "'proadd':'" + code + "',"
							+ "'year':'" + year + "'," + "'type':'" + pic
							+ "'," + "'pro':'" + homeCode + "'," + "'iswenli':'"
							+ wenli + "'," + "'page':'" + page + "',"
							+ "'limit':'" + pageNum + "'}";

					String url = BasicString.baseUrl
							+ "/activity/activity.aspx";

					HttpData httpData = new HttpData();

					returnStr = httpData.postData(sql, url, MainScore.this);

				}
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();

			}
		}).start();

	}

	/**
	 * 获得可用的年份
	 */
	private void getYear() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Code 0 makes the handler treat this as the year list.
				Message msg = handler.obtainMessage(0);

				String sql = "";

				// The request body is empty; the URL query alone selects the year list.
				String url = BasicString.baseUrl + "/year.aspx?load=readyear";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, MainScore.this);
				msg.obj = returnStr;
				msg.sendToTarget();

			}
		}).start();
	}

	protected ArrayList<GradeCollegeVariable> getCollectList(
			String returnStr, int lon) {
		// Parses a reply whose top-level keys each map to one school object, in the order
		// JSONObject yields its keys. A JSONException stops parsing and returns the rows built so
		// far, so "" or a malformed reply gives an empty list.
		list = new ArrayList<GradeCollegeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			GradeCollegeVariable grade;
			// json数据的解析
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			while (keyIter.hasNext()) {
				grade = new GradeCollegeVariable();
				key = keyIter.next();
				JSONObject json = jsonObject.getJSONObject(key);

				// Every field is read with getString, so a row missing any of these keys throws
				// and ends parsing before that row is added.
				grade.major = json.getString("name");
				grade.hight = json.getString("mosts");// 最高分
				grade.low = json.getString("lows");// 最小分
				grade.aver = json.getString("avers");// 平均分
				grade.disml = json.getString("disml");
				grade.majorId = json.getString("id"); // 学校Id
				grade.proId = json.getString("proid"); // 省份编码

				list.add(grade);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Opens or closes the settings menu under the settings button; choosing an entry always closes
	 * it.
	 */
	private void initSetPopupWindow() {
		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_popupwin_pic, null);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Entry 0 asks to confirm logout when logged in and opens the login dialog
					// otherwise; entries 1 and 2 open the admission line and saved schools
					// screens.
					if (sp.getString("LOGIN_METHON", "no").equals("login")) {
						showTip();
					} else {
						goLogin(1);
					}

					break;
				case 1:
					Intent intent1 = new Intent(MainScore.this,
							AdmissionLine.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent = new Intent(MainScore.this,
							Collect.class);
					startActivity(intent);

					break;
				}
				setPw.dismiss();
			}
		});

		MenuPopPicAdapter adapter = new MenuPopPicAdapter(this, setCh);
		mMenuListView.setAdapter(adapter);

		// Built once, one third of the screen width wide, for example 360 px on a 1080 px screen;
		// later calls reuse it.
		if (setPw == null) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			setPw = new PopupWindow(mMenuView, width / 3,
					LayoutParams.WRAP_CONTENT, true);
			setPw.setBackgroundDrawable(new BitmapDrawable());
			setPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		// A second tap while the menu is open closes it instead of showing it again.
		if (setPw.isShowing()) {
			setPw.dismiss();
		} else {
			setPw.showAsDropDown(ibSet, -3, 20);
		}
	}

	@SuppressWarnings("deprecation")
	private void initSortPopupWindow() {
		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_popupwin_pic, null);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 resets the batch to "0" and the label to "全部"; any other position
				// sends its label as pic, then page 0 is reloaded without a dialog.
				pic = "0";
				if (position != 0) {
					pic = picCh[position];
					tvPc.setText(pic);
				} else {
					tvPc.setText("全部");
				}
				refreshData();
				pcPw.dismiss();
			}
		});

		MenuPopPicAdapter adapter = new MenuPopPicAdapter(this, picCh);
		mMenuListView.setAdapter(adapter);

		// Created on first use, full width, and shown under the filter bar; a tap while it is open
		// closes it.
		if (pcPw == null) {
			pcPw = new PopupWindow(mMenuView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pcPw.setBackgroundDrawable(new BitmapDrawable());
			pcPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		if (pcPw.isShowing()) {
			pcPw.dismiss();
		} else {
			pcPw.showAsDropDown(llChoose, 3, 3);
		}
	}

	/**
	 * 年份下拉
	 */
	@SuppressWarnings("deprecation")
	private void initYearPopupWindow() {
		yMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_popupwin_pic, null);
		yMenuListView = (ListView) yMenuView.findViewById(R.id.menu_pop_list);
		yMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped index selects from dateYear, which the year reply may have replaced
				// since the menu adapter was built.
				year = dateYear[position];
				tvYear.setText(year);
				refreshData();
				yearPw.dismiss();
			}
		});
		MenuPopPicAdapter adapter = new MenuPopPicAdapter(this, dateYear);
		yMenuListView.setAdapter(adapter);

		// Like the batch menu, the popup is made once and each call toggles it between shown and
		// closed.
		if (yearPw == null) {
			yearPw = new PopupWindow(yMenuView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			yearPw.setBackgroundDrawable(new BitmapDrawable());
			yearPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		if (yearPw.isShowing()) {
			yearPw.dismiss();
		} else {
			yearPw.showAsDropDown(llChoose, 3, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No result data, for example when the picker is left with back, changes nothing.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			// The local province shadows the field, so only code, the label and the stored values
			// change; stationName is the code sent in requests.
			String province = data.getStringExtra("cityName");
			code = data.getStringExtra("stationName");
			tvPro.setText(province);

			// Stored values are what onCreate reads on the next start, so the choice outlives the
			// activity.
			sp.edit().putString("BASED_PROVINCE1", province).commit();
			sp.edit().putString("BASED_CODE1", code).commit();
			refreshData();
			break;
		case 2:
			String homePro = data.getStringExtra("cityName");
			homeCode = data.getStringExtra("stationName");
			tvHometown.setText(homePro);

			sp.edit().putString("BASED_PROVINCE2", homePro).commit();
			sp.edit().putString("BASED_CODE2", homeCode).commit();
			refreshData();

			break;

		}
	}

	private void goLogin(final int inType) {
		// Shows the login dialog, then attaches the listener; the listener takes no action for
		// inType 1.
		DialogLogin dialog = new DialogLogin(this, R.style.LoginDialog);
		dialog.show();

		DialogLogin.ListenerLoginThree listThree = new DialogLogin.ListenerLoginThree() {
			@Override
			public void onClick() {
				switch (inType) {
				case 1:

					break;
				}

			}

		};
		dialog.SetListener(listThree);
	}

	protected void showTip() {
		AlertDialog menuDialog = new AlertDialog.Builder(this)
				.setTitle("注销")
				.setMessage("是否真的注销?")
				.setPositiveButton("注销",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Logging out stores null for the user fields and "no" for
								// LOGIN_METHON, so the next settings menu offers login again; each
								// put is committed on its own.
								sp.edit().putString("USER_ID", null).commit();
								sp.edit().putString("USER_NAME", null).commit();
								sp.edit().putString("USER_PW", null).commit();
								sp.edit().putString("LOGIN_METHON", "no")
										.commit();
								Toast.makeText(MainScore.this, "注销成功！",
										Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton("稍后注销",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// show，不要忘记
		menuDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean suberReturn = false;
		// Only the key-down of back is handled here; any other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit: presses at t and t+1500 ms end the process, but a
			// second press at t+2500 ms only shows the toast again and resets the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			suberReturn = true;
		} else {
			suberReturn = super.onKeyDown(keyCode, event);
		}
		return suberReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same name, so each
		// visible period counts once.
		MobclickAgent.onPageStart("CollegeGrade");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollegeGrade");
		MobclickAgent.onPause(this);
	}

	/**
	 * Connects the list's two pull directions to the reload and next-page methods, stamping the
	 * header with the current time first.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			// The label shows the current date and time in abbreviated form as the last update
			// time.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Pull-down always reloads page 0 and replaces the rows, whatever page the list had
			// reached.
			refreshData();

		}

		@Override
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Pull-up asks for the next page; when the last page was short, no request is sent and
			// the no-more-data toast appears.
			moreData();
		}
	}

}
