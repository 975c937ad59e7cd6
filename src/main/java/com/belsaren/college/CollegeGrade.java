/*
 * Shows colleges' score records in a pull-to-refresh list, filtered by the search values in
 * FindVariable and the provinces stored in preferences. If a network is available, onCreate copies
 * the filters and starts getData, which fetches page 0. Pulling down calls refreshData, which
 * fetches page 0 again, and pulling up calls moreData, which fetches the next page. All three post
 * the same request on worker threads and differ only in page number and message code. handler
 * replaces the adapter's rows for codes 1 and 2 and appends them for code 3. The list field,
 * adapter.mList and pageNum are shared by these steps.
 */
package com.belsaren.college;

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
import com.belsaren.Variable.FindVariable;
import com.belsaren.Variable.GVariable;
import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.adapter.GradeAdapter;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CollegeGrade extends Activity{
	private PullToRefreshListView listView;
	private SharedPreferences sp;
	private GradeAdapter adapter;
	private TextView tvHomeProvince, tvprovince, tvpic, tvsubject, 
		tvdate;
	private Button cgBack;
	/**
	 * Page size; it is sent as limit, and moreData uses it to work out the next page number.
	 */
	private int pageNum = 15;
	public ArrayList<GradeCollegeVariable> list = new ArrayList<GradeCollegeVariable>();
	private String homePro = GVariable.province;
	private String homeCode = GVariable.code;
	private String province = "";
	private String code = "1";
	private String is211 = "0";
	private String is985= "0";
	private String wenli = "1";
	private String pic = "0";
	private String year = "2012";
	private String collegeCode = "0";
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_grade);
		MobclickAgent.updateOnlineConfig(this);//友盟
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An empty stored value falls back to a default. With nothing saved, code is "1" and is
		// sent as proadd, and homeCode is "1" and is sent as pro.
		province = sp.getString("BASED_PROVINCE1", "").equals("") ? "北京" : sp.getString("BASED_PROVINCE1", "");
		code = sp.getString("BASED_CODE1", "").equals("") ? "1" : sp.getString("BASED_CODE1", "");
		homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京" : sp.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp.getString("BASED_CODE2", "");
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Without an active network, only a toast is shown; the request, back button and list are
		// not set up.
		if ((info != null) && info.isAvailable()) {
			is211 = FindVariable.td211;
			is985 = FindVariable.td985;
			wenli = FindVariable.type;
			// The all option is sent as type "0"; any other course value is sent unchanged.
			if(FindVariable.course.equals("全部")){
				pic = "0";
			}else{
				pic = FindVariable.course;
			}
			year = FindVariable.date;
			collegeCode = FindVariable.collegeCode;
			// The request starts before listView and adapter are assigned below. handler runs on
			// the main thread, so it cannot handle the reply until onCreate has returned and both
			// fields exist.
			getData();//第一次进入此页面，从数据库加载默认状态的数据

			cgBack = (Button)findViewById(R.id.cg_back);
			cgBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			cgBack.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					finish();			
				}
			});
			
			listView = (PullToRefreshListView)findViewById(R.id.pull_listview);
			adapter = new GradeAdapter(this, list);
			initPullToRefreshListView(listView, adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The pull-to-refresh list has a header row at position 0, so the adapter
					// index is position - 1.
					GradeCollegeVariable grade = adapter.mList.get(position-1);
					Intent intent = new Intent(CollegeGrade.this, SchoolInformation.class);
					// The row's major and majorId are passed as the college name and id; year and
					// type come from the page's filters, not from the row.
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
		} else{
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Pull down calls refreshData and pull up calls moreData, after stamping the current time as
	 * the last-updated label.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv){
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			moreData();
		
		}		
	}
	private void initPullToRefreshListView(PullToRefreshListView ltfv, GradeAdapter adapter){
		// BOTH enables pull-down and pull-up refreshing on the same list.
		ltfv.setMode(PullToRefreshBase.Mode.BOTH);//可以上下拉刷新
		ltfv.setOnRefreshListener(new MyOnRefreshListener2(ltfv));
		ltfv.setAdapter(adapter);
	}
	private void loadingFace(String message){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The error and "0" toasts below are shown before the switch, and processing still
			// continues into the switch case for msg.what.
			String returnStr = msg.obj.toString();
			try{
				if(returnStr.equals(BasicString.wrong_msg_string)){
					Toast.makeText(CollegeGrade.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}else if(returnStr.equals("0")){
					Toast.makeText(CollegeGrade.this,"对不起，没有相关记录！",Toast.LENGTH_LONG).show();
				}
				switch (msg.what) {
				case 1:
					// An empty object, an empty string or "-1" counts as no data, and the current
					// rows stay on screen.
					if(returnStr.equals("{}") || returnStr.equals("") || returnStr.equals("-1")){
						Toast.makeText(CollegeGrade.this, "对不起，没有相关数据！", Toast.LENGTH_LONG).show();
					}
					else{
						list = getCollectList(returnStr, 0);	
						if(list.size()>0){
							adapter.mList = new ArrayList<GradeCollegeVariable>(list);
							adapter.notifyDataSetChanged();
						}	
					}
					listView.onRefreshComplete();
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case 2:	
					if(msg.obj!=null){
						returnStr = msg.obj.toString();
						// The adapter holds its own copy of earlier rows, so clearing this list
						// does not touch what is displayed.
						list.clear();
						list = getCollectList(returnStr, 0);
						if(list.size()==0){
							Toast.makeText(CollegeGrade.this, "对不起，没有相关数据！", Toast.LENGTH_SHORT).show();
						}
						if(!list.isEmpty()){
							adapter.mList = new ArrayList<GradeCollegeVariable>(list);		
							adapter.notifyDataSetChanged();
						}
					}		
					listView.onRefreshComplete();
					// refreshData and moreData show no progress dialog; this only closes one left
					// over from loadingFace.
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					break;
				case 3:	
					if(msg.obj!=null){
						returnStr = msg.obj.toString();
						// When moreData skipped the request, the reply is "", which getCollectList
						// cannot parse. It returns an empty list, so the "no more data" toast is
						// shown.
						list.clear();
						list = getCollectList(returnStr, 0);
						if(list.size()==0){
							Toast.makeText(CollegeGrade.this, "对不起，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
						if(!list.isEmpty()){
							// New rows are appended after the existing ones, which keeps the page
							// count used by moreData in step.
							adapter.mList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}		
					listView.onRefreshComplete();
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}		
	};
	/**
	 * Shows the loading dialog and asks for page 0 with limit pageNum; the reply goes to case 1 of
	 * handler.
	 */
	private void getData(){		
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Message msg = handler.obtainMessage(1);
				String sql = "{'load':'grade','is211':'"+is211+"','is985':'"+is985+"','college':'"+collegeCode+"','proadd':'"+code+"','year':'"+year	
					+"','type':'"+pic+"','pro':'"+homeCode+"','iswenli':'"+wenli+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, CollegeGrade.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Repeats the first-page query without a dialog; case 2 of handler replaces all rows with the
	 * reply.
	 */
	public void refreshData(){	
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String sql = "{'load':'grade','is211':'"+is211+"','is985':'"+is985+"','college':'"+collegeCode+"','proadd':'"+code+"','year':'"+year	
						+"','type':'"+pic+"','pro':'"+homeCode+"','iswenli':'"+wenli+"','page':'0','limit':'"+pageNum+"'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, CollegeGrade.this);
				Message msg = handler.obtainMessage(2);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	
	public void moreData(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String sql;
				String url;
				HttpData httpData;
				String returnStr = "";
				//更多数据的加载模块
				// Zero-based next page. For example, 30 rows gives 30/15 = 2, the third page,
				// since the first load asks for page 0.
				int page = adapter.mList.size()/pageNum;
				// The next page is only fetched when the shown rows fill whole pages. For example,
				// 37 rows gives 37 % 15 = 7, so no request is sent and an empty reply is posted.
				if(adapter.mList.size()%pageNum == 0){
					sql = "{'load':'grade','is211':'"+is211+"','is985':'"+is985+"','college':'"+collegeCode+"','proadd':'"+code+"','year':'"+year	
							+"','type':'"+pic+"','pro':'"+homeCode+"','iswenli':'"+wenli+"','page':'"+page+"','limit':'"+pageNum+"'}";
					url = BasicString.baseUrl + "/activity/activity.aspx";
					httpData = new HttpData();
					returnStr = httpData.postData(sql, url, CollegeGrade.this);
				}			
				Message msg = handler.obtainMessage(3);	
				msg.obj= returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Unlike the collect reply, every top-level key maps directly to a row object, with no "data"
	 * wrapper. On a JSONException the rows parsed so far are returned. The result is also assigned
	 * to the list field.
	 */
	protected ArrayList<GradeCollegeVariable> getCollectList(String returnStr, int lon) {
		list = new ArrayList<GradeCollegeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			Iterator<String> keyIter = jsonObject.keys();
			while(keyIter.hasNext()){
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
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page start and resume here are paired with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("CollegeGrade");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollegeGrade");
		MobclickAgent.onPause(this);
	}	
}
