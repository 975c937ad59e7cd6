/*
 * Lists the majors of one college with their highest, lowest and average scores. onCreate reads
 * the college name and id, the type and the year from the launching Intent, and the home province
 * code from the "userInfo" preferences. If a network is available, it wires the list and calls
 * getData, which posts the query on a background thread. The handler parses the reply with
 * getCollectList and puts the rows into the adapter; tapping a row opens SchoolIntroduction for
 * that major. With no network, only a toast appears and no views are wired.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.GradeCollegeVariable;
import com.belsaren.adapter.MajorAdapter;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示院校的专业
 */
public class Major extends Activity {
	/**
	 * Replaced by getCollectList on each reply, then handed to the adapter as its mList.
	 */
	public ArrayList<GradeCollegeVariable> list = new ArrayList<GradeCollegeVariable>();
	private MajorAdapter adapter;
	private ListView lv;
	private TextView tvTitle;
	private LinearLayout llBack;
	private String collegeId;
	private String collegeName;
	private String province;
	private String code;
	/**
	 * Non-null while the loading dialog is showing; the handler dismisses it and sets this back to
	 * null.
	 */
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;
	private String type;
	private String year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_major);
		MobclickAgent.updateOnlineConfig(this);
		Intent intent = getIntent();
		collegeName = intent.getStringExtra("collegeName");
		collegeId = intent.getStringExtra("collegeId");
		type = intent.getStringExtra("type");
		year = intent.getStringExtra("year");
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		// There is no fallback here, so a missing home province leaves province and code empty.
		province=sp.getString("BASED_PROVINCE2", "");
		code=sp.getString("BASED_CODE2", "");
		// The views and the adapter are set up only on this branch; with no network, no request is
		// made.
		if (info != null && info.isAvailable()) {
			// getData can run before the adapter exists, because its reply is handled on the main
			// thread only after onCreate returns.
			getData();
			llBack = (LinearLayout) findViewById(R.id.score_top_back);
			llBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			lv = (ListView) findViewById(R.id.cm_listview);
			adapter = new MajorAdapter(this, list);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the adapter's own list, which the handler points at the parsed rows.
					GradeCollegeVariable gv = adapter.mList.get(position);
					Intent intent = new Intent();
					intent.setClass(Major.this, SchoolIntroduction.class);
					// The major's name and id are sent under the collegeName and collegeId keys,
					// with sign "2".
					intent.putExtra("collegeName", gv.major);
					intent.putExtra("collegeId", gv.majorId);
					intent.putExtra("sign", "2");
					startActivity(intent);
				}

			});
			tvTitle = (TextView) findViewById(R.id.major_tv_title);
			tvTitle.setText(collegeName);
		} else {
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}

	}

	private void loadingFace(String str) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				// Error replies are matched against wrong_sign_string, while the toast shows
				// wrong_msg_string.
				if (returnStr.equals(BasicString.wrong_sign_string)) {
					Toast.makeText(Major.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (returnStr.equals("{}") || returnStr.equals("")
							|| returnStr.equals("-1")) {
						Toast.makeText(Major.this, "对不起，没有相关数据！",
								Toast.LENGTH_LONG).show();
					} else {
						list = getCollectList(returnStr, 0);

						// An empty list means nothing was parsed. Only a reply of exactly "0",
						// which new JSONObject rejects, gets the no-data toast; other unparsable
						// replies leave the shown rows unchanged without a message.
						if (list.size() > 0) {
							adapter.mList = list;
							adapter.notifyDataSetChanged();
						} else {
							if (returnStr.equals("0")) {
								Toast.makeText(Major.this, "对不起，没有相关数据！",
										Toast.LENGTH_LONG).show();
							}
						}

					}
				}
				// Reached on every path that does not throw, so the loading dialog closes after
				// each reply.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void getData() {
		loadingFace("正在加载数据...");
		// Read again just before the request, so the most recently saved home province code is
		// sent.
		code=sp.getString("BASED_CODE2", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built by string concatenation as single-quoted JSON-like text. For example,
				// collegeId "12", code "1", type "1" and year "2012" give
				// {'load':'profession','collegeid':'12','proid':'1','type':'1','year':'2012'}.
				String sql = "{'load':'profession','collegeid':'" + collegeId
						+ "','proid':'" + code
						+ "','type':'" + type
						+ "','year':'"+ year +"'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				// 加载数据
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, Major.this);
				// The handler never reads the what value 3.
				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 **************************** 解析返回的json数据******************
	 */
	protected ArrayList<GradeCollegeVariable> getCollectList(String reVar,
			int lon) {
		// Also replaces the field, so the field and the return value are the same list. Each
		// top-level key of the reply holds one major's object, and the key itself is discarded. If
		// a value is missing or is not an object, the JSONException ends the loop and the rows
		// read before it are kept.
		list = new ArrayList<GradeCollegeVariable>();
		try {
			JSONObject jsonObject = new JSONObject(reVar);
			Iterator<String> keyIter = jsonObject.keys();
			while (keyIter.hasNext()) {
				GradeCollegeVariable grade = new GradeCollegeVariable();
				String key = keyIter.next();
				JSONObject json = jsonObject.getJSONObject(key);
				grade.major = json.getString("profession");
				grade.majorId = json.getString("professionid");
				grade.hight = json.getString("mosts");
				grade.low = json.getString("lows");
				grade.aver = json.getString("aves");
				// Not read from the reply, so every row shows "--".
				grade.disml = "--";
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
		MobclickAgent.onPageStart("CollegeMajor"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollegeMajor"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

}
