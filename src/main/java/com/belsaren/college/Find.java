/*
 * Collects the filters for a college score search (target province, 211 and 985 flags, college,
 * year, subject and batch) and writes each choice into static fields of FindVariable. The find
 * button starts CollegeGrade with no extras, so those fields are the only way the choices reach
 * it. Provinces and the college are picked on City, CityHome and School, which are started for a
 * result. onActivityResult handles their replies and saves the provinces to the "userInfo"
 * preferences that onCreate and the resume callbacks read back. A background request fetches the
 * year list, and the handler turns its reply into the year dialog's choices.
 */
package com.belsaren.college;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.FindVariable;
import com.belsaren.db.AnalysisJson;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.List;
import java.util.Map;

/**
 * 院校查询界面
 */
public class Find extends Activity {
	private SharedPreferences sp;
	private Button btnHomeProvince;
	private Button btnProvince;
	private Button btn211;
	private Button btn985;
	private Button btnSchool;
	private Button btnYear;
	private Button btnSubject;
	private Button btnPic;
	private Button btnFind;
	/**
	 * The chosen dialog index, not its text, becomes FindVariable.td211 or td985. Index 0 is 全部
	 * and 1 is the project only, so reordering these arrays changes the codes that are sent.
	 */
	private String[] type1 = { "全部", "211工程" };
	private String[] type2 = { "全部", "985工程" };
	/**
	 * Stays empty until the year reply reaches the handler, so a year dialog opened before then
	 * shows no items.
	 */
	private String[] date = {};
	/**
	 * The chosen index becomes FindVariable.type: 0 for 文科 and 1 for 理科. This is why onCreate sets
	 * type "1", to match the default label 理科.
	 */
	private String[] subject = { "文科", "理科" };
	/**
	 * Unlike the other lists, the chosen text itself is stored, in FindVariable.course.
	 */
	private String[] pic = { "全部", "第一批", "第二批", "第三批", "提前批", "专科" };
	private String Province = "北京";
	private String Code = "1";
	private String Is211;
	private String Is985;
	private String Subject;
	private String Pic;
	private String Year;
	private TextView home;
	private String homePro;
	private String homeCode;
	/**
	 * These are the starting button labels, and onCreate sets FindVariable to the matching codes.
	 * Changing a label here means changing its code in onCreate too.
	 */
	private String is211 = "全部";
	private String is985 = "全部";
	private String wenli = "理科";
	private String pics = "全部";
	private String year = "2012";
	private String college = "全部学校";
	private Button backHome;
	private ScrollView sView;
	private String collegeName;
	private String collegeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_find);
		MobclickAgent.updateOnlineConfig(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing key and a stored empty string both fall back to 北京 with code "1".
		Province=sp.getString("BASED_PROVINCE1", "").equals("")?"北京":sp.getString("BASED_PROVINCE1", "");
		Code=sp.getString("BASED_CODE1", "").equals("")?"1":sp.getString("BASED_CODE1", "");
		// FindVariable.province is not assigned here. It is set only when the province button is
		// clicked or a City result arrives.
		FindVariable.code=Code;
		// The other filters start from what the buttons below show.
		FindVariable.td211=FindVariable.td985=FindVariable.collegeCode="0";
		FindVariable.type="1";
		FindVariable.date=year;
		FindVariable.course=pics;
		homePro=sp.getString("BASED_PROVINCE2", "").equals("")?"北京":sp.getString("BASED_PROVINCE2", "");
		homeCode=sp.getString("BASED_CODE2", "").equals("")?"1":sp.getString("BASED_CODE2", "");
		// The reply comes back through the handler on the main thread, so it is processed only
		// after onCreate has returned.
		getData();
		btnHomeProvince = (Button) findViewById(R.id.find_btn_home);
		home = (TextView) findViewById(R.id.find_hometown);
		home.setText(homePro);
		btnProvince = (Button) findViewById(R.id.find_btn_province);
		btnProvince.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btn211 = (Button) findViewById(R.id.find_btn_211);
		btn211.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btn985 = (Button) findViewById(R.id.find_btn_985);
		btn985.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnSchool = (Button) findViewById(R.id.find_btn_school);
		btnSchool.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnYear = (Button) findViewById(R.id.find_btn_year);
		btnYear.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnSubject = (Button) findViewById(R.id.find_btn_subject);
		btnSubject.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnPic = (Button) findViewById(R.id.find_btn_pic);
		btnPic.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnFind = (Button) findViewById(R.id.find_btn_find);
		btnFind.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btnProvince.setText(Province);
		btnYear.setText(year);
		btn211.setText(is211);
		btn985.setText(is985);
		btnSchool.setText(college);
		btnSubject.setText(wenli);
		btnPic.setText(pics);
		backHome = (Button) findViewById(R.id.find_btn_back);
		backHome.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		backHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnHomeProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Find.this, CityHome.class);
				// Request code 2 sends the reply to the home-province case of onActivityResult.
				// Codes 1 and 3 below are for the target province and the college.
				startActivityForResult(intent, 2);
			}
		});
		btnProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Find.this, City.class);
				startActivityForResult(intent, 1);
				// These lines run right after City is launched, not after it returns. So the
				// college filter is reset to all even when no new province is picked.
				FindVariable.province = Province;
				FindVariable.code = Code;
				btnSchool.setText("全部学校");
				FindVariable.collegeCode="0";
				FindVariable.college="全部学校";
			}
		});
		btnSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Find.this, School.class);
				startActivityForResult(intent, 3);
			}
		});
		btn211.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing -1 to setSingleChoiceItems leaves no item checked, so each dialog opens
				// with nothing selected and any tap is applied, even one on the current value.
				AlertDialog.Builder builder = new AlertDialog.Builder(Find.this);
				builder.setTitle("211");
				//有个单选框
				builder.setSingleChoiceItems(type1, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								btn211.setText(type1[which]);
								FindVariable.td211=String.valueOf(which);
								// Changing the 211 or 985 filter resets the college choice to all,
								// in the label and in FindVariable together.
								btnSchool.setText("全部学校");
								FindVariable.collegeCode="0";
								FindVariable.college="全部学校";
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		btn985.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Find.this);
				builder.setTitle("985");
				builder.setSingleChoiceItems(type2, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								btn985.setText(type2[which]);
								Is985 = btn985.getText().toString();
								FindVariable.td985=String.valueOf(which);
								btnSchool.setText("全部学校");
								FindVariable.collegeCode="0";
								FindVariable.college="全部学校";
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		btnYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Find.this);
				builder.setTitle("选择年份");
				builder.setSingleChoiceItems(date, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								btnYear.setText(date[which]);
								
								// Only the first four characters are kept, so a label such as
								// "2013年" is stored as "2013". Each year label must be at least
								// four characters long.
								Year = btnYear.getText().toString().substring(0, 4);
								FindVariable.date=Year;
								dialog.dismiss();

							}
						});
				builder.create().show();
			}
		});
		btnSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Find.this);
				builder.setTitle("选择科目");
				builder.setSingleChoiceItems(subject, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								btnSubject.setText(subject[which]);
								Subject = btnSubject.getText().toString();
								// which is 0 or 1, following the order of the subject array.
								FindVariable.type=String.valueOf(which);
								dialog.dismiss();

							}
						});
				builder.create().show();
			}
		});
		btnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Find.this);
				builder.setTitle("选择批次");
				builder.setSingleChoiceItems(pic, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								btnPic.setText(pic[which]);
								Pic = btnPic.getText().toString();
								FindVariable.course=Pic;
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are attached; the results screen gets its filters from FindVariable.
				Intent intent = new Intent(Find.this, CollegeGrade.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Runs on the main thread. A reply equal to BasicString.wrong_msg_string is shown as a toast,
	 * and "{}", "" and "-1" are ignored, leaving the year list as it was. Anything else is parsed
	 * by AnalysisJson.getList with the keys "data" and "status", and a null result also shows the
	 * error toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();
			try {
				if (returnStr.equals(BasicString.wrong_msg_string)) {
					Toast.makeText(Find.this,
							BasicString.wrong_msg_string, Toast.LENGTH_LONG)
							.show();
				} else {
					if (returnStr.equals("{}") || returnStr.equals("")
							|| returnStr.equals("-1")) {
						
					} else {
						List<Map<String, String>> list = AnalysisJson
								.getList(returnStr, "data", "status");
						if (list == null) {
							Toast.makeText(Find.this,
									BasicString.wrong_msg_string,
									Toast.LENGTH_LONG).show();
						} else {
							// The array is replaced whole and sized to the row count. Each row's
							// "year" value fills one slot in order, so the next year dialog shows
							// exactly these entries.
							date=new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								Map<String, String> map = list.get(i);
								date[i]=map.get("year");
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// handleMessage never reads the what value, so the 2 only labels the message.
				Message msg = handler.obtainMessage(2);
				// The body is empty; the query string in the URL selects the year list.
				String sql = "";
				String url = BasicString.baseUrl + "/year.aspx?load=readyear";
				// 加载数据
				HttpData httpData = new HttpData();
				// The network call runs here, off the main thread, and its result goes back
				// through the handler.
				String returnStr = httpData.postData(sql, url, Find.this);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * resultCode is not checked. Every case reads extras from the Intent each child screen
	 * returns; without one nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			// City replies with the province name under "cityName" and its code under
			// "stationName".
			Province = data.getStringExtra("cityName");
			Code = data.getStringExtra("stationName");
			FindVariable.code=Code;
			FindVariable.province = Province;
			btnProvince.setText(Province);
			// Saved under the *1 keys so the next onCreate starts from this province. Each put is
			// committed separately.
			sp.edit().putString("BASED_PROVINCE1", Province).commit();
			sp.edit().putString("BASED_CODE1", Code).commit();
			break;
		case 2:
			//返回的是生源地
			homePro = data.getStringExtra("cityName");
			homeCode = data.getStringExtra("stationName");
			// The home province is saved under the *2 keys, which Major also reads to build its
			// query.
			home.setText(homePro);
			sp.edit().putString("BASED_PROVINCE2", homePro).commit();
			sp.edit().putString("BASED_CODE2", homeCode).commit();
			break;
		case 3:
			//返回的是院校
			collegeName = data.getStringExtra("name");
			collegeCode = data.getStringExtra("code");
			// School returns "name" and "code", and the college filter takes both as they are.
			btnSchool.setText(collegeName);
			FindVariable.collegeCode= collegeCode;
			FindVariable.college = collegeName;
			break;
		}
		

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reading here picks up a home province saved by another screen while this one was
		// stopped, and refreshes the label.
		homePro=sp.getString("BASED_PROVINCE2", "").equals("")?"北京":sp.getString("BASED_PROVINCE2", "");
		homeCode=sp.getString("BASED_CODE2", "").equals("")?"1":sp.getString("BASED_CODE2", "");
		home.setText(homePro);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the fields are refreshed here; the label itself is updated in onRestart.
		homePro=sp.getString("BASED_PROVINCE2", "").equals("")?"北京":sp.getString("BASED_PROVINCE2", "");
		homeCode=sp.getString("BASED_CODE2", "").equals("")?"1":sp.getString("BASED_CODE2", "");
		MobclickAgent.onPageStart("Find"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Find"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
