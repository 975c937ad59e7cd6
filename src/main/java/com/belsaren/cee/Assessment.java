/*
 * Lets the user set a target province, home province, year, subject and batch, enter a score, and
 * then opens AssessmentGrade. The choices travel through the static AssessmentVariable fields, not
 * intent extras. Both provinces are also saved in the userInfo preferences: onCreate reads both
 * back, and onRestart and onResume read the home one again. With a network connection, getData
 * fetches the year list on a worker thread, and handler fills the year dialog's choices on the
 * main thread. Province pickers run as child screens, and onActivityResult dispatches their
 * results by request code.
 */
package com.belsaren.cee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.AssessmentVariable;
import com.belsaren.Variable.GeneralVariable;
import com.belsaren.adapter.GeneralAdapter;
import com.belsaren.college.City;
import com.belsaren.college.CityHome;
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Assessment extends Activity {

	private Button btnBack, btnPro, btnHomePro,btnYear,
				btnSubject, btnPic, btnFind;
	private TextView tvPro, tvYear, tvSubject, tvPic,home,tvHomePro;
	private EditText etScore;
	
	private SharedPreferences sp;
	
	private String Year,Subject,Pic,Score;
	
	/**
	 * Year choices stay empty until handler fills them from the server reply, so the year dialog
	 * lists no items before then.
	 */
	private String[] date = new String[] {};
	private String[] subject = new String[]{"文科","理科"};
	private String[] pic = new String[]{"全部","第一批","第二批","第三批","提前批","专科"};

	//地点
	private String Pro = "北京";
	/**
	 * Target province name and code: read from preferences in onCreate and replaced by the City
	 * result.
	 */
	private String ProCode = "1";
	/**
	 * Home province name and code, kept under the preference keys ending in 2.
	 */
	private String homePro;
	private String homeCode;
	//系科
	private String wenli = "理科";
	//批次
	private String type = "全部";
	
	//年份
	private String year = "2012";
	

	public ArrayList<GeneralVariable> mList = new ArrayList<GeneralVariable>();
	private GeneralAdapter adapter;

	Dialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment);
		MobclickAgent.updateOnlineConfig(this);
		
		sp = getSharedPreferences("userInfo", Context.MODE_WORLD_WRITEABLE);
		// A missing or empty stored value falls back to the same default name and code, for both
		// the target province (keys ending in 1) and the home province (keys ending in 2).
		Pro = sp.getString("BASED_PROVINCE1", "").equals("") ? "北京"
				: sp.getString("BASED_PROVINCE1", "");
		ProCode = sp.getString("BASED_CODE1", "").equals("") ? "1" : sp
				.getString("BASED_CODE1", "");
		homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京"
				: sp.getString("BASED_PROVINCE2", "");
		homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
				.getString("BASED_CODE2", "");
		
		// Bound before the network check, so onRestart can update it even when the other controls
		// were never set up.
		home = (TextView) findViewById(R.id.aa_hometown);
		home.setText(homePro);

		ConnectivityManager cManager;
		NetworkInfo info;
		cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = cManager.getActiveNetworkInfo();
		// 有网络连接，开始接收数据
		if (info != null && info.isAvailable()) {
			getData();
			
			etScore = (EditText) findViewById(R.id.aa_score);
			
			btnBack = (Button) findViewById(R.id.aa_back);
			btnBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			btnHomePro = (Button) findViewById(R.id.aa_homeProvince);
			btnPro = (Button) findViewById(R.id.aa_btn_province);
			btnPro.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			btnYear = (Button) findViewById(R.id.aa_btn_year);
			btnYear.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			btnSubject = (Button) findViewById(R.id.aa_btn_subject);
			btnSubject.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			btnPic = (Button) findViewById(R.id.aa_btn_pic);
			btnPic.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			btnPro.setText(Pro);
			btnYear.setText(year);
			btnSubject.setText(wenli);
			btnPic.setText(type);
			btnFind = (Button) findViewById(R.id.aa_btn_find);
			btnFind.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
			
			//响应事件
			//返回
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//故乡
			btnHomePro.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2HomeCity = new Intent(Assessment.this,
							CityHome.class);
					// Request code 2 routes the CityHome result to the home-province branch of
					// onActivityResult.
					startActivityForResult(intent2HomeCity, 2);
				}
			});

			//省份
			btnPro.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2City = new Intent(Assessment.this,
							City.class);
					// Request code 1 routes the City result to the target-province branch of
					// onActivityResult.
					startActivityForResult(intent2City, 1);
					AssessmentVariable.province = Pro;
					AssessmentVariable.code = ProCode;
				}
			});
			
			//年份
			btnYear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Assessment.this);
					builder.setTitle("选择年份");
					// No item is preselected (-1). Picking one writes the year to
					// AssessmentVariable.date, which otherwise keeps whatever value it last held.
					builder.setSingleChoiceItems(date, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									btnYear.setText(date[which]);
									Year = btnYear.getText().toString();
									AssessmentVariable.date = Year;
									
									dialog.dismiss();
								}
							});
					builder.create();
					builder.show();
				}
			});
			
			//科目
			btnSubject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Assessment.this);
					builder.setTitle("选择科目");
					builder.setSingleChoiceItems(subject, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									btnSubject.setText(subject[which]);
									Subject = btnSubject.getText().toString();
									// The choice index, not the label, is shared: 0 for the first
									// subject and 1 for the second, which matches the static
									// default "1" and the initial label 理科.
									AssessmentVariable.type = String.valueOf(which);
									
									dialog.dismiss();
								}
							});
					builder.create();
					builder.show();
				}
			});
						
			//批次
			btnPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Assessment.this);
					builder.setTitle("选择批次");
					builder.setSingleChoiceItems(pic, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									btnPic.setText(pic[which]);
									Pic = btnPic.getText().toString();
									// The batch label itself, not its index, goes to
									// AssessmentVariable.course; the default matches the first
									// entry.
									AssessmentVariable.course = Pic;
									
									dialog.dismiss();
								}
							});
					builder.create();
					builder.show();
				}
			});
			
			//找对应高校
			btnFind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Score = etScore.getText().toString();
					// An empty score field only shows a toast. Any non-empty text, numeric or not,
					// launches AssessmentGrade with request code 14, which onActivityResult does
					// not handle.
					if (!Score.equals("")) {
						Intent intent = new Intent(Assessment.this, AssessmentGrade.class);
						startActivityForResult(intent, 14);
						AssessmentVariable.val = Score;
					} else {
						Toast.makeText(Assessment.this, "请输入高考分数！", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} else {
			
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts an empty body to the year endpoint on a background thread, keeping network work off
	 * the main thread. The raw reply goes to handler as a message.
	 */
	private void getData() {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
			Message msg = handler.obtainMessage(2);
			String postData = "";// 提交服务器的数据
			String url = BasicString.baseUrl + "/year.aspx?load=readyear";
			HttpData data = new HttpData();
			String data_str = data.postData(postData, url, Assessment.this);
			msg.obj = data_str;
			msg.sendToTarget();
			}
		});
		thread.start();
	}

	// 用于与服务器交互
		Handler handler = new Handler() {
			// Runs on the main thread, where the handler was created. A normal reply becomes the
			// date array, while the replies "{}", "" and "-1" are ignored.
			public void handleMessage(Message msg) {
				String msg_str = msg.obj.toString();
				try {
					if (msg_str.equals(BasicString.wrong_msg_string)) {
						Toast.makeText(Assessment.this, BasicString.wrong_msg_string,
								Toast.LENGTH_LONG).show();
					} else if (msg_str.equals("{}") || msg_str.equals("")
							|| msg_str.equals("-1")) {

					} else {
						List<Map<String, String>> list = AnalysisJson.getList(
								msg_str, "data", "status");
						// A null list is treated as an error and shown as the error toast.
						// Otherwise each map's "year" entry becomes one dialog choice, in list
						// order.
						if(list == null){
							Toast.makeText(Assessment.this, BasicString.wrong_msg_string,
									Toast.LENGTH_LONG).show();
							return;
						}
						date = new String[list.size()];
						for (int i=0;i<list.size();i++) {
							Map<String,String> map = list.get(i);
							date[i] = map.get("year");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 数据接收处理
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A child screen that returns no Intent leaves all state unchanged.
			if (data == null) {
				return;
			}
			switch (requestCode) {
			case 2:
				// The picker returns the name under "cityName" and the code under "stationName".
				// Both are persisted, so later launches start from this choice.
				homePro = data.getStringExtra("cityName");
				homeCode = data.getStringExtra("stationName");
				
				sp.edit().putString("BASED_PROVINCE2", homePro).commit();
				sp.edit().putString("BASED_CODE2", homeCode).commit();
				
				home = (TextView) findViewById(R.id.aa_hometown);
				home.setText(homePro);
				break;
			case 1:
				Pro = data.getStringExtra("cityName");
				ProCode = data.getStringExtra("stationName");

				btnPro.setText(Pro);
				
				sp.edit().putString("BASED_PROVINCE1", Pro).commit();
				sp.edit().putString("BASED_CODE1", ProCode).commit();
				break;
			}
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			// Re-reads the home province, so the label matches the preferences when the screen
			// comes back from being stopped.
			homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京"
					: sp.getString("BASED_PROVINCE2", "");
			homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
					.getString("BASED_CODE2", "");
			home.setText(homePro);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Refreshes homePro and homeCode on every resume; the label itself is updated only in
			// onRestart and onActivityResult.
			homePro = sp.getString("BASED_PROVINCE2", "").equals("") ? "北京"
					: sp.getString("BASED_PROVINCE2", "");
			homeCode = sp.getString("BASED_CODE2", "").equals("") ? "1" : sp
					.getString("BASED_CODE2", "");
			
			// The page start and end calls in onResume and onPause are paired, so the analytics
			// library can time this screen.
			MobclickAgent.onPageStart("Assessment");
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("Assessment");
			MobclickAgent.onPause(this);
		}
}
