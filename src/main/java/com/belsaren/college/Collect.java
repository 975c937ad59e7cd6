/*
 * Lists the signed-in user's saved colleges from the server and lets the user delete one or open
 * its details. On each resume the activity either calls getList or shows a login dialog whose
 * callback calls getList. Worker threads post the server's reply to handler, which runs on the
 * main thread: message 1 fills the list and message 2 removes the deleted row. The list data,
 * selectedPosition and progressDialog are shared between the row dialog, the worker threads and
 * handler.
 */
package com.belsaren.college;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.Variable.CollectVariable;
import com.belsaren.adapter.CollectAdapter;
import com.belsaren.cee.DialogLogin;
import com.belsaren.cee.score.SchoolInform;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Collect extends Activity{
	/**
	 * Replaced by getCollectList on every load; until the first load it is the same ArrayList
	 * object the adapter shows.
	 */
	private ArrayList<CollectVariable> list = new ArrayList<CollectVariable>();
	private Button backHome;
	private ListView lv;
	private SharedPreferences sp;
	String userId;
	String collegeName;
	String collegeCode;
	String hight;
	String aver;
	String year;
	String type;
	String proId;
	private CollectAdapter adapter;
	/**
	 * Set by loadingFace before a request and dismissed by handler once the reply arrives.
	 */
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_collect);
		MobclickAgent.updateOnlineConfig(this);//友盟
		
		// USER_ID falls back to an empty string when nobody has signed in.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("USER_ID", "");
		backHome = (Button)findViewById(R.id.back_home);
		backHome.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		backHome.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		lv = (ListView)findViewById(R.id.cc_listview);
		adapter = new CollectAdapter(Collect.this);
		// The adapter starts out sharing this empty list; later loads give it a copy instead.
		adapter.mList = list;
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				CollectVariable cv = adapter.mList.get(position);
				// handler receives only the reply string, so the tapped row is kept here for the
				// delete branch to remove.
				selectedPosition = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(Collect.this);
				builder.setTitle("删除").setMessage("是否删除此收藏？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							deleteData();
						}
						
						// Only one delete is tracked at a time; tapping another row before a reply
						// arrives overwrites selectedPosition.
						private void deleteData() {
							loadingFace("正在删除...");
							// The request runs off the main thread, where Android forbids network
							// calls; the reply comes back through handler.
							new Thread(new Runnable() {	
								@Override
								public void run() {
									CollectVariable cv = adapter.mList.get(position);
									// college_code identifies which saved college to delete for
									// this user.
									String sql = "{'load':'deletecollect','user_id':'"+userId+"','college_code':'"+cv.collegeCode+"'}";
									String url = BasicString.baseUrl + "/collect.aspx";
									HttpData httpData = new HttpData();
									String returnStr = httpData.postData(sql, url, Collect.this);
									// what 2 sends the reply to the delete branch of handler.
									Message msg = handler.obtainMessage(2);
									msg.obj = returnStr;
									msg.sendToTarget();
								}
							}).start();
						}					
					}).setNeutralButton("查看详情", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							CollectVariable cv = adapter.mList.get(position);
							Intent intent = new Intent();
							intent.putExtra("collegeName", cv.collegeName);
							// The college code is passed under the "collegeId" key, alongside the
							// score fields stored with the collect entry.
							intent.putExtra("collegeId", cv.collegeCode);
							intent.putExtra("year", cv.year);
							intent.putExtra("type", cv.type);
							intent.putExtra("hight", cv.hightScore);
							intent.putExtra("aver", cv.averScore);
							intent.putExtra("proId", cv.proId);
							intent.setClass(Collect.this, SchoolInform.class);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).create();
				builder.show();
			}
		});
	}
	private int selectedPosition;
	/**
	 * what 1 is the list load and what 2 is a delete. Both replies must be a JSON object whose
	 * "status" parses as an int. Otherwise the server error is shown and the dialog closed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String returnVal = msg.obj.toString();
				try {
					String status = new JSONObject(returnVal).getString("status");
					int returnInt = Integer.parseInt(status);
					if(msg.obj.equals(BasicString.wrong_sign_string)){
						Toast.makeText(Collect.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
					}else if (returnInt == 0) {
						Toast.makeText(Collect.this, "对不起，你未收藏任何信息！", Toast.LENGTH_LONG).show();
					} else if(returnInt == 1){
						// A status-1 reply with no entries leaves the rows already on screen
						// unchanged, because the adapter is only updated when the list is
						// non-empty.
						list = getCollectList(returnVal, 0);	
						if(list.size()>0){
							// The adapter gets its own copy, so later reassignment of list does
							// not change what is displayed.
							adapter.mList = new ArrayList<CollectVariable>(list);
							adapter.notifyDataSetChanged();
						}	
					}
					
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Collect.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
			case 2: {
				String returnVal = msg.obj.toString();
				try {
					String status = new JSONObject(returnVal).getString("status");
					int returnInt = Integer.parseInt(status);
					if(msg.obj.equals(BasicString.wrong_sign_string)){
						Toast.makeText(Collect.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					}else if (returnInt == 0) {
						Toast.makeText(Collect.this, "删除失败！", Toast.LENGTH_LONG).show();
					} else if(returnInt == 1){
						Toast.makeText(Collect.this, "删除成功！", Toast.LENGTH_LONG).show();
						// selectedPosition indexes the rows shown, so the row goes from those.
						list = adapter.mList;
						// Removing by index shifts every later row up by one; for example,
						// deleting row 2 of 5 leaves the old rows 3 to 5 at indexes 2 to 4.
						list.remove(selectedPosition);
						adapter.mList = list;
						adapter.notifyDataSetChanged();
					}
					if(progressDialog!=null)
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Collect.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
			default:
				break;
			}
			
		}		
	};
	/**
	 * Must be called on the main thread, before the worker starts, so that handler finds a dialog
	 * to dismiss.
	 */
	private void loadingFace(String message){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	private void getList() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// USER_ID is read again at request time, so a value stored after onCreate, such as
				// by the login dialog, is used.
				userId = sp.getString("USER_ID", "");
				String sql = "{'load':'getcollect','user_id':'"+userId+"'}";
				String url = BasicString.baseUrl + "/collect.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, Collect.this);
				Message msg = handler.obtainMessage(1);
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Reads the reply's "data" object and builds one entry per key, ignoring the key names. On a
	 * JSONException it returns the entries parsed so far. It also assigns the result to the list
	 * field.
	 */
	protected ArrayList<CollectVariable> getCollectList(String returnVal, int lon) {
		list = new ArrayList<CollectVariable>();
		try {
			JSONObject jsonObject = new JSONObject(returnVal).getJSONObject("data");
			Iterator<String> keyIter = jsonObject.keys();
			while(keyIter.hasNext()){
				CollectVariable cv = new CollectVariable();
				String key = keyIter.next();
				JSONObject json = jsonObject.getJSONObject(key);
				cv.userId = json.getString("user_id");
				cv.collegeName = json.getString("college_name");
				cv.collegeCode = json.getString("college_code");
				cv.hightScore = json.getString("hight_score");
				cv.averScore = json.getString("aver_score");
				cv.year = json.getString("year");
				cv.type = json.getString("type");
				cv.proId = json.getString("pro_id");
				list.add(cv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return list;
	}
	/**
	 * Shows the login dialog; its listener reloads the list when action is 1 and does nothing for
	 * any other value.
	 */
	private void goLogin(final int action){
		DialogLogin dialog = new DialogLogin(Collect.this, R.style.LoginDialog);
		dialog.show();		
		DialogLogin.ListenerLoginThree listThree = new DialogLogin.ListenerLoginThree(){
			@Override
			public void onClick() {
				switch (action) {
					case 1:
						getList();
						break;
					default:
						break;
				}
			}		
		};
		dialog.SetListener(listThree);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the activity returns to the front, for example after coming
		// back from SchoolInform, so the list is fetched again. A missing LOGIN_METHON reads as
		// "no" and leads to the login dialog.
		if(sp.getString("LOGIN_METHON", "no").equals("login")){
			getList();
		}else{
			goLogin(1);
		}
		// These analytics page calls are paired with the matching ones in onPause.
		MobclickAgent.onPageStart("Collect");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Collect");
		MobclickAgent.onPause(this);
	}	
}
