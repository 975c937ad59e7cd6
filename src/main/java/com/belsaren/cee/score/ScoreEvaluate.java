/*
 * Lets a student enter an exam score and shows a paged list of colleges matched to it, filtered by
 * target province, year, admission batch and arts/science stream. Filter values come from
 * SharedPreferences and FindVariable at start, then change through popups, the switch and a
 * province picker started for a result. getYear, getData, refreshData and moreData each post a
 * request on a worker thread and send the reply to handler with a what code from 0 to 3. The
 * handler parses the reply on the main thread and updates dateYear or adapter.mList. The share
 * popup builds a message from the score and the first three listed colleges and sends it through
 * ShareSDK's OnekeyShare.
 */
package com.belsaren.cee.score;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.FindVariable;
import com.belsaren.Variable.GVariable;
import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.adapter.GradeAdapter;
import com.belsaren.college.City;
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

public class ScoreEvaluate extends Activity{

	private Button btShare;
	private TextView tvPro;
	private TextView tvPc;
	private TextView tvYear;
	private Switch switchType;
	private EditText etScore;
	private Button btSure;
	private PullToRefreshListView listView;
	private LinearLayout llChoose;
	private GradeAdapter adapter;
	/**
	 * Page size sent as limit in every query, and used by moreData to work out the next page
	 * index.
	 */
	private int pageNum = 15;
	/**
	 * Scratch list that getCollectList replaces on each parse; the handler copies its rows into
	 * the adapter's own list rather than handing over this reference.
	 */
	public ArrayList<GradeCollegeVariable> list=new ArrayList<GradeCollegeVariable>();
		
	//参数
	private String homePro = GVariable.province;
	/**
	 * homeCode is sent as the pro parameter, while code, the target province, is sent as proadd.
	 */
	private String homeCode = GVariable.code;
	private String province = "";
	private String code = "1";
	private String is211 = "0";
	private String is985 = "0";
	/**
	 * Stream flag sent as iswenli: the switch sets "1" when checked and "0" otherwise.
	 */
	private String wenli = "1";
	/**
	 * Batch sent as type: "0" means all batches, otherwise it holds the batch label text itself.
	 */
	private String pic = "0";
	private String year = "2013";
	private String collegeCode = "0";
	/**
	 * Score text last accepted from either input box; only values longer than two characters start
	 * a query from the buttons.
	 */
	private String gradeVal = "";
	private TextView tvdate;
	private TextView tvprovince;
	private TextView tvpic;
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;
	private ListView mMenuListView;
	private View mMenuView;
	private ListView yMenuListView;
	private View yMenuView;
	private TextView tvHomeProvince;
	private TextView tvsubject;
	private Button cgBack;
	private PopupWindow areaPw;
	private PopupWindow setPw,yearPw;
	private ImageButton ibFind;
	/**
	 * Years offered in the year popup; it starts with one entry, and the year bar treats fewer
	 * than two entries as not yet loaded.
	 */
	private String[] dateYear = { "2014" };
	private LinearLayout llFirstScore;
	private EditText etFirstScore;
	private Button btFirstScore;
	
	/**
	 * Link placed in share texts, read from preferences with a built-in default.
	 */
	private String apkUrl;
	private LinearLayout llYear;
	private LinearLayout llPro;
	private LinearLayout llPc;

	/**
	 * Restores the target and home provinces from the userInfo preferences, using a default name
	 * and code "1" when a key is missing or empty. Only when a network is active does it copy the
	 * other filters from FindVariable, bind the views and start the year fetch; otherwise it shows
	 * a toast and sets no listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.score_evalua);
		MobclickAgent.updateOnlineConfig(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		province = sp.getString("BASED_PROVINCE1", "").equals("") ? "北京" : sp.getString("BASED_PROVINCE1", "");
		code = sp.getString("BASED_CODE1", "").equals("") ? "1" : sp.getString(
				"BASED_CODE1", "");
		homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京"
				: sp.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
				.getString("BASED_CODE2", "");
		apkUrl = sp.getString("APKURL","http://shouji.360tpcdn.com/140526/842acc4f9482592313029af54459f234/com.belsaren.gk_2.apk");
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cManager.getActiveNetworkInfo();  
		if (info != null && info.isAvailable()){
			is211 = FindVariable.td211;
			is985 = FindVariable.td985;
			wenli = FindVariable.type;
			// The all-batches label maps to the request value "0"; any other course label is sent
			// as it is.
			if (FindVariable.course.equals("全部")) {
				pic = "0";
			} else {
				pic = FindVariable.course;
			}
			year = FindVariable.date;
			collegeCode = FindVariable.collegeCode;
			initView();
			listView = (PullToRefreshListView) findViewById(R.id.pull_listview);
			adapter = new GradeAdapter(this, list);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list counts its header as position 0, so one is
					// subtracted to index adapter.mList.
					GradeCollegeVariable grade = adapter.mList.get(position-1);
					Intent intent = new Intent(ScoreEvaluate.this,
							SchoolInform.class);
					// The detail screen gets the row's name, ids and score fields plus the current
					// year and batch filters.
					intent.putExtra("collegeName", grade.major);
					intent.putExtra("collegeId", grade.majorId);
					intent.putExtra("year", year);
					intent.putExtra("type", pic);
					intent.putExtra("hight", grade.hight);
					intent.putExtra("aver", grade.aver);
					intent.putExtra("proId", grade.proId);
					startActivity(intent);
				}
			});
			// Fills dateYear in the background through handler case 0; the popup does not open
			// because blYear is still false.
			getYear();
		}else{
        	Toast.makeText(ScoreEvaluate.this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
        }
		
	}
	
	/**
	 * Binds the filter bar, score inputs and share button; every filter change ends in a new
	 * query, either getData with a progress dialog or refreshData without one.
	 */
	private void initView() {
		btShare = (Button)findViewById(R.id.ag_share);
		tvPro = (TextView)findViewById(R.id.score_top_tv_pro);
		tvYear = (TextView)findViewById(R.id.top_tv_year);
		tvPc = (TextView)findViewById(R.id.top_tv_pc);
		switchType = (Switch)findViewById(R.id.score_switch);
		switchType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Switch switchView, boolean isChecked) {
				if (isChecked) {
					wenli = "1";
				}else{
					wenli = "0";
				}
				// Toggling the stream reruns the full query with the current score, even when no
				// score has been entered yet.
				getData();
			}

		});
		etScore = (EditText)findViewById(R.id.evalua_et_score);
		btSure = (Button)findViewById(R.id.evalua_bt_sure);
		btSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gradeVal = etScore.getText().toString();
				// A score needs at least three characters, so "98" is rejected and "580" is
				// accepted.
				if (gradeVal.length()>2) {
					getData();
				}else{
					Toast.makeText(ScoreEvaluate.this, "请输入你的高考分数", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		llFirstScore = (LinearLayout) findViewById(R.id.evalua_first_ll_score);
		etFirstScore = (EditText) findViewById(R.id.evalua_first_et_score);
		btFirstScore = (Button) findViewById(R.id.evalua_first_bt_sure);
		btFirstScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first-time panel copies its score into the main box and hides itself before
				// querying, so later searches read the main box.
				gradeVal = etFirstScore.getText().toString();
				if (gradeVal.length()>2) {
					etScore.setText(gradeVal);
					llFirstScore.setVisibility(View.GONE);
					getData();
				}else{
					Toast.makeText(ScoreEvaluate.this, "请输入你的高考分数", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs at least one listed college because the share text names the first
				// rows.
				if (adapter.mList == null || adapter.mList.isEmpty()) {
					Toast.makeText(ScoreEvaluate.this, "没有可以分享的信息！", Toast.LENGTH_LONG).show();
				}else {
					showPopWindom();
				}
			}
		});
		llChoose = (LinearLayout)findViewById(R.id.choose_ll_ref);
		llPc = (LinearLayout)findViewById(R.id.score_ll_pc);
		llPc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSortPopupWindow();
			}
		});
		llYear = (LinearLayout)findViewById(R.id.goods_list_ll_top_year);
		llYear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With only the initial entry, the years are fetched again under a loading dialog
				// and blYear tells handler case 0 to open the popup once they arrive; with two or
				// more, the popup opens at once.
				if (dateYear.length<2) {
					loadingFace("正在加载数据...");
					getYear();
					blYear = true;
				}else{
					blYear = false;
					initYearPopupWindow();
				}
			}
		});
		llPro = (LinearLayout)findViewById(R.id.goods_list_ll_top_pro);
		llPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreEvaluate.this, City.class);
				// Request code 1 marks the reply as the target province in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * Share popup, created on the first showPopWindom call and reused after that.
	 */
	private PopupWindow window = null;
	/**
	 * Set when the year popup should open after the next year list arrives; case 0 clears it when
	 * it opens the popup.
	 */
	private Boolean blYear = false;
	/**
	 * Runs on the main thread and receives every network reply as msg.obj, keyed by what: 0 for
	 * years, 1 for the first query, 2 for a refresh, 3 for the next page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// A reply equal to the shared error text is shown as a toast before the per-code
				// handling runs.
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(ScoreEvaluate.this,
							BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				case 0://获取年份
					try {
						String returnYear = msg.obj.toString();
						if (returnYear.equals(BasicString.wrong_msg_string)) {
							Toast.makeText(ScoreEvaluate.this,
									BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
						}else if (!returnYear.equals("{}") && !returnYear.equals("")
									&& !returnYear.equals("-1")) {
							// AnalysisJson.getList is given the data and status keys; each
							// returned map's year value becomes one dateYear entry, in the order
							// returned.
							List<Map<String, String>> list = AnalysisJson.getList(returnYear, "data", "status");
							if (list == null) {
								Toast.makeText(ScoreEvaluate.this,
										BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								// This break leaves the switch and skips the shared dismiss below,
								// so the dialog is closed here first.
								break;
							}else {
								dateYear = new String[list.size()];
								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									dateYear[i] = map.get("year");
								}
								if (blYear) {
									blYear = false;
									initYearPopupWindow();
								}
							}
						}
						// The loading dialog from the year bar is closed on every path that
						// reaches here, error replies included.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1://获取数据
					// The first-score panel is hidden, and shown again only when the query returns
					// no rows.
					llFirstScore.setVisibility(View.GONE);
					if (returnStr.equals("{}") || returnStr.equals("")
								|| returnStr.equals("-1")) {
						adapter.mList.clear();
						adapter.notifyDataSetChanged();
						llFirstScore.setVisibility(View.VISIBLE);
						Toast.makeText(ScoreEvaluate.this, "对不起，没有相关记录！", Toast.LENGTH_LONG)
								.show();
					} else {
						// getCollectList also replaces the field list; a new ArrayList is handed
						// to the adapter so later parses do not change the rows shown.
						list = getCollectList(returnStr, 0);
						if (list.size() > 0) {
							adapter.mList = new ArrayList<GradeCollegeVariable>(list);
							adapter.notifyDataSetChanged();
						} else {
							adapter.mList.clear();
							adapter.notifyDataSetChanged();
							llFirstScore.setVisibility(View.VISIBLE);
						}
					}
					// Ends the refresh indicator and closes the dialog that getData opened.
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				// Refresh reply: replaces the whole list as case 1 does, but the empty markers are
				// not tested first, so a reply that will not parse yields no rows and brings back
				// the first-score panel.
				case 2:
					llFirstScore.setVisibility(View.GONE);
					if (msg.obj != null) {
						String result = msg.obj.toString();
						list.clear();
						list = getCollectList(result, 0);
						if (list.size() == 0) {
							adapter.mList.clear();
							adapter.notifyDataSetChanged();
							llFirstScore.setVisibility(View.VISIBLE);
							Toast.makeText(ScoreEvaluate.this, "对不起，没有相关记录！", Toast.LENGTH_SHORT)
									.show();
						}
						if ((list != null) && (!list.isEmpty())) {
							adapter.mList.clear();
							adapter.mList = new ArrayList<GradeCollegeVariable>(list);
							adapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				// Next-page reply: rows are appended; the empty string moreData sends when it
				// skips the request parses to no rows and shows the no-more-data toast.
				case 3:
					if (msg.obj != null) {
						String result = msg.obj.toString();
						list.clear();
						list = getCollectList(result, 0);
						if (list.size() == 0) {
							Toast.makeText(ScoreEvaluate.this, "对不起，没有更多的数据！", Toast.LENGTH_SHORT)
									.show();
						}
						if ((list != null) && (!list.isEmpty())) {
							adapter.mList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					listView.onRefreshComplete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Enables both pull directions: pulling down reloads page 0 and pulling up loads the next
	 * page.
	 */
	private void initPullToRefreshListView(PullToRefreshListView rtflv,
			GradeAdapter adapter) {
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		rtflv.setAdapter(adapter);

	}

	/**
	 * Stamps the pull header with the current date and time, then hands off to refreshData or
	 * moreData.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		}

	}

	/**
	 * Shows a new progress dialog and keeps it in progressDialog, where the handler looks for it
	 * to dismiss.
	 */
	private void loadingFace(String str) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}
	/**
	 * Posts an empty body to the year endpoint on a worker thread and sends the reply as what 0.
	 */
	private void getYear() {
		new Thread(new Runnable() {
			public void run() {
				// 创建消息
				Message msg = handler.obtainMessage(0);
				String sql = "";
				String url = BasicString.baseUrl + "/year.aspx?load=readyear";
				HttpData httpData = new HttpData();
				// 返回数据
				String returnStr = httpData.postData(sql, url, ScoreEvaluate.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Opens a loading dialog, then requests page 0 with every current filter and the score,
	 * replying as what 1.
	 */
	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {
			public void run() {
				// 创建消息
				Message msg = handler.obtainMessage(1);
				// The body is a JSON-like string with single quotes built by concatenation; limit
				// is pageNum, so the first page holds up to 15 rows.
				String sql = "{'load':'range','proadd':'" + code + "','year':'"
						+ year + "','type':'" + pic + "','pro':'" + homeCode
						+ "','iswenli':'" + wenli + "','val':'" + gradeVal
						+ "','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				// 返回数据
				String returnStr = httpData.postData(sql, url, ScoreEvaluate.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Same request as getData but with no dialog and with what 2; pulls and the popup and picker
	 * filter changes use it.
	 */
	public void refreshData() {
		new Thread(new Runnable() {
			public void run() {
				// 创建消息
				Message msg = handler.obtainMessage(2);
				String sql = "{'load':'range','proadd':'" + code + "','year':'"
						+ year + "','type':'" + pic + "','pro':'" + homeCode
						+ "','iswenli':'" + wenli + "','val':'" + gradeVal
						+ "','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				// 返回数据
				String returnStr = httpData.postData(sql, url, ScoreEvaluate.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Asks for the next page only when the list length is a whole number of pages. With 30 rows
	 * and pageNum 15, page is 2 and that page is requested; with 20 rows, 20 % 15 is 5, no request
	 * is made and an empty reply is sent as what 3.
	 */
	public void moreData() {
		new Thread(new Runnable() {
			public void run() {
				String returnStr = "";
				int page = adapter.mList.size()/pageNum;
				if (adapter.mList.size()%pageNum == 0) {
					String sql = "{'load':'range','proadd':'" + code
							+ "','year':'" + year + "','type':'" + pic
							+ "','pro':'" + homeCode + "','iswenli':'" + wenli
							+ "','val':'" + gradeVal + "','page':'"+page+"','limit':'"+pageNum+"'}";
					String url = BasicString.baseUrl
							+ "/activity/activity.aspx";
					HttpData httpData = new HttpData();
					// 返回数据
					returnStr = httpData.postData(sql, url,
							ScoreEvaluate.this);
				}
				// 创建消息
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Reads a reply whose top level maps keys to college objects, turning each into a
	 * GradeCollegeVariable in the order keys() yields; a reply that is not JSON, such as the empty
	 * string, yields an empty list because the exception is caught.
	 */
	protected ArrayList<GradeCollegeVariable> getCollectList(String returnStr, int lon) {
		// This replaces the field list as a side effect. If a key lacks one of the fields, parsing
		// stops at that key and the entries already added are returned.
		list = new ArrayList<GradeCollegeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			while (keyIter.hasNext()) {
				GradeCollegeVariable grade = new GradeCollegeVariable();
				key = keyIter.next();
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
	 * Batch labels in menu order; index 0 is the all-batches entry.
	 */
	private String []picCh = {"全部","本科一批","本科二批","本科三批","提前批","专科"};
	/**
	 * 批次
	 */
	private void initSortPopupWindow() {
		// Builds the batch menu from picCh. Choosing position 0 resets pic to "0", and any other
		// row sets pic to that label, so position 2 sends the second-tier label; refreshData then
		// runs.
		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_popupwin_pic, null);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pic = "0";
				if (position != 0) {
					pic = picCh[position];
					tvPc.setText(pic);
				}else {
					tvPc.setText("全部");
				}
				refreshData();
				setPw.dismiss();
			}

		});
		
		MenuPopPicAdapter adapter = new MenuPopPicAdapter(ScoreEvaluate.this, picCh);
		mMenuListView.setAdapter(adapter);

		// The popup is built once and reused; each call toggles it, closing it when shown and
		// otherwise dropping it below llChoose.
		if (setPw == null) {
			setPw = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			setPw.setBackgroundDrawable(new BitmapDrawable());
			setPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		if (setPw.isShowing()) {
			setPw.dismiss();

		} else {
			setPw.showAsDropDown(llChoose, 3, 3);
		}
	}
	/**
	 * 年份
	 */
	private void initYearPopupWindow() {
		// Lists dateYear; choosing a row sets year to that string, updates the bar and reloads
		// through refreshData.
		yMenuView = LayoutInflater.from(this).inflate(R.layout.menu_popupwin_pic, null);
		yMenuListView = (ListView) yMenuView.findViewById(R.id.menu_pop_list);
		yMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				year = dateYear[position];
				tvYear.setText(year);
				refreshData();
				yearPw.dismiss();
				
				
			}
		});
		
		MenuPopPicAdapter adapter = new MenuPopPicAdapter(ScoreEvaluate.this, dateYear);
		yMenuListView.setAdapter(adapter);
		
		if (yearPw == null) {
			yearPw = new PopupWindow(yMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns null data, so the filters stay as they were.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // cityName is the display name and stationName the code sent in requests; both are
                // saved under the BASED_*1 keys so onCreate restores them next time.
                String province = data.getStringExtra("cityName");
                code = data.getStringExtra("stationName");
                tvPro.setText(province);
                sp.edit().putString("BASED_PROVINCE1", province).commit();
                sp.edit().putString("BASED_CODE1", code).commit();
                refreshData();
                break;
            case 2:
                // Home province reply: updates homeCode, which is sent as pro, and saves the pair
                // under the BASED_*2 keys.
                String homePro = data.getStringExtra("cityName");
                homeCode = data.getStringExtra("stationName");
                sp.edit().putString("BASED_PROVINCE2", homePro).commit();
                sp.edit().putString("BASED_CODE2", homeCode).commit();
                refreshData();
                break;
        }
    }
	/**
	 * Builds the share sheet on each call; each of the three platform buttons shares and then
	 * dismisses, and the popup is shown at the bottom of the score_rl layout.
	 */
	protected  void showPopWindom() {  
        LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        View view =inflater.inflate(R.layout.share_windom, null);  
        Button btnCancel = (Button) view.findViewById(R.id.share_bt_cancel);
        btnCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        ImageButton shareQzone = (ImageButton) view.findViewById(R.id.share_ib_qzone);
        shareQzone.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        ImageButton shareTenwb = (ImageButton) view.findViewById(R.id.share_ib_tencentwb);
        shareTenwb.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        ImageButton shareWx = (ImageButton) view.findViewById(R.id.share_ib_wechat);
        shareWx.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        shareQzone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToQzone("QZone");
				window.dismiss();
			}
		});
        shareWx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWechatMoments("WechatMoments");
				window.dismiss();
			}
		});
        shareTenwb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToTencentWeibo("TencentWeibo");
				window.dismiss();
			}
		});
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
        if (window  ==  null ) {  
            window =  new  PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,  true );  
            window.setAnimationStyle(R.style.popuStyle);
            window.setBackgroundDrawable(new  BitmapDrawable());  
        }  
        window.showAtLocation((View) findViewById(R.id.score_rl),Gravity.BOTTOM,  0 ,0);  
  
    }
	/**
	 * Names at most the first three listed colleges, joined by the list separator with the
	 * trailing one cut off; with rows A, B, C and D the text names A、B、C.
	 */
	protected void shareToQzone(String platform) {
		 OnekeyShare oks = new OnekeyShare();
		    // 分享时Notification的图标和文字
		     oks.setNotification(R.drawable.app_logn, getString(R.string.app_name));
		    // title标题
		    oks.setTitle("敢不敢查一查自己的分数能上那些大学");
		    // titleUrl是标题的网络链接
		    oks.setTitleUrl(apkUrl);
		    // text是分享文本
		    String n="";
		    int c=0;
		    for (int i = 0; i < adapter.mList.size(); i++) {
		    	GradeCollegeVariable gcv = adapter.mList.get(i);
		    	n+=gcv.major+"、";
		    	if (++c>=3) {
					break;
				}
			}
		    if(n.length()>0){
		    	n=n.substring(0,n.length()-1);
		    }
		    oks.setText(gradeVal+"分，通过高考帮帮查找到我估计能上"+n+"等大学");
		    oks.setUrl("http://zhushou.360.cn/detail/index/soft_id/1560923");
		    oks.setVenueName("高考帮帮");
		    // site是分享此内容的相关网站
		    oks.setSite(getString(R.string.app_name));
		    oks.setPlatform(platform);
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		    oks.show(this);
	   }
	/**
	 * Builds the same three-name list as shareToQzone, then appends a question and apkUrl to the
	 * text.
	 */
	protected void shareToWechatMoments(String platform) {
		OnekeyShare oks = new OnekeyShare();
        // 分享时Notification的图标和文字
         oks.setNotification(R.drawable.app_logn, getString(R.string.app_name));
        String n="";
	    int c=0;
	    for (int i = 0; i < adapter.mList.size(); i++) {
	    	GradeCollegeVariable gcv = adapter.mList.get(i);
	    	n+=gcv.major+"、";
	    	if (++c>=3) {
				break;
			}
		}
	    if(n.length()>0){
	    	n=n.substring(0,n.length()-1);
	    }
        // site是分享此内容的相关网站
        oks.setSite(getString(R.string.app_name));
	    oks.setText(gradeVal+"分，通过高考帮帮查找到我估计能上"+n+"等大学，你能上那些学校?赶快查一查！"+apkUrl);
	    oks.setUrl("http://zhushou.360.cn/detail/index/soft_id/1560923");
	    oks.setVenueName("高考帮帮");
        oks.setPlatform(platform);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(this);
	}
	/**
	 * Uses the same three-name list, with its own notification icon and its own fixed text and
	 * link.
	 */
	protected void shareToTencentWeibo(String platform) { 
		OnekeyShare oks = new OnekeyShare();
	    // 分享时Notification的图标和文字
	     oks.setNotification(R.drawable.gk, getString(R.string.app_name));
	     oks.setSite(getString(R.string.app_name));
	    
	     String n="";
		    int c=0;
		    for (int i = 0; i < adapter.mList.size(); i++) {
		    	GradeCollegeVariable gcv = adapter.mList.get(i);
		    	n+=gcv.major+"、";
		    	if (++c>=3) {
					break;
				}
			}
		    if(n.length()>0){
		    	n=n.substring(0,n.length()-1);
		    }
	    oks.setText("我考了"+gradeVal+"分，通过高考帮帮查找到我能上"+n+"这些大学等等，你能上那些学校?赶快查一查！（来自高考帮帮）http://zhushou.360.cn/detail/index/soft_id/1560923");  
	    oks.setUrl("http://www.sharesdk.cn");
	    oks.setVenueName("ShareSDK");  
	    oks.setPlatform(platform);
	    oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
	    oks.show(this);  
	} 
	
	/**
	 * Starts analytics page tracking under the same page name that onPause ends, so the two calls
	 * stay paired.
	 */
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onPageStart("CollegeGrade"); // 手动统计页面
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd("CollegeGrade");
		MobclickAgent.onPause(this);
	}
}
