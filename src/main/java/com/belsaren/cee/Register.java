/*
 * Checks a username and two password entries, confirms an active network, then posts a
 * registration request on a worker thread and handles the reply on the UI thread through handler.
 * The worker passes the raw server reply as msg.obj. handleMessage parses it as JSON and shows a
 * toast for the returned status. On status 1 it saves id, name and password in the "userInfo"
 * preferences and opens Main. loadingFace creates progressDialog before the thread starts, and
 * both the normal and the exception path of handleMessage dismiss it.
 */
package com.belsaren.cee;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import org.json.JSONObject;

public class Register extends Activity {
	private EditText username;
	private EditText password1;
	private EditText password2;
	private Button btnRegister;
	/**
	 * userStr and pwStr1 are set in onClick and read later by the worker thread; on success
	 * handleMessage overwrites them with the values the server returned.
	 */
	String userId, userStr, pwStr1, pwStr2;
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = (EditText) findViewById(R.id.register_username);
		password1 = (EditText) findViewById(R.id.register_pw1);
		password2 = (EditText) findViewById(R.id.register_pw2);
		btnRegister = (Button) findViewById(R.id.register_register);
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userStr = username.getText().toString();
				pwStr1 = password1.getText().toString();
				pwStr2 = password2.getText().toString();
				if (userStr.equals("") && pwStr1.equals("") && pwStr2.equals("")) {
					Toast.makeText(Register.this, "用户名或密码不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else if (userStr.length() < 6) {
					// The checks run in order and only the first failing one shows a toast, e.g. a
					// 5-character name with mismatched passwords reports only the name length.
					Toast.makeText(Register.this, "用户名长度必须要6位以上！",
							Toast.LENGTH_SHORT).show();
				} else if (pwStr1.length() < 6) {
					Toast.makeText(Register.this, "密码长度必须要6位以上！",
							Toast.LENGTH_SHORT).show();
				} else if (!pwStr2.equals(pwStr1)) {
					Toast.makeText(Register.this, "两次密码输入不一致！", Toast.LENGTH_SHORT)
							.show();
				} else if (userStr.length() >= 6 && pwStr1.length() >= 6
						&& !userStr.equals("") && !pwStr1.equals("")
						&& !pwStr2.equals("") && pwStr1.equals(pwStr2)) {
					// 检测网络连接
					ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// getActiveNetworkInfo can return null when no network is active, so the null
					// test must come before isAvailable.
					NetworkInfo info = cManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						getRegister();
					} else {
						Toast.makeText(Register.this, "无法连接网络，请确认网络连接正常!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(Register.this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	// Escapes backslashes and single quotes so a value cannot break out of its quoted field
	private static String escapeValue(String value) {
		// Backslashes are doubled first so the backslash added before each quote is not doubled
		// again: a\b becomes a\\b and a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	protected void getRegister() {
		loadingFace("正在注册，请稍等...");
		new Thread(new Runnable() {
			public void run() {
				// The message comes from handler, so sendToTarget delivers it to handleMessage on
				// the thread that created handler rather than on this worker thread.
				Message msg = handler.obtainMessage();
				// The payload is a single-quoted JSON-like string built by concatenation; both
				// user values pass through escapeValue so a quote typed by the user stays inside
				// its field.
				String sql = "{'load':'register','username':'" + escapeValue(userStr)
						+ "','password':'" + escapeValue(pwStr1) + "'}";
				String url = BasicString.baseUrl + "/user/user.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, Register.this);
				msg.what = 1;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnStr = msg.obj.toString();

			try {
				JSONObject jsonObject = new JSONObject(returnStr);
				String status = jsonObject.getString("status");
				// A non-numeric status throws NumberFormatException, which the catch below turns
				// into the generic error toast.
				int returnInt = Integer.parseInt(status);
				if (msg.obj.equals(BasicString.wrong_sign_string)) {
					Toast.makeText(Register.this, BasicString.wrong_msg_string,
							Toast.LENGTH_LONG).show();
				} else if (returnInt == 0) {
					Toast.makeText(Register.this, "该用户已注册！", Toast.LENGTH_LONG)
							.show();
				} else if (returnInt == 1) {
					Toast.makeText(Register.this, "注册成功！", Toast.LENGTH_LONG)
							.show();
					String data = jsonObject.getString("data");
					// The data field holds JSON text, so it is parsed a second time and the
					// account is read from its "row0" object.
					JSONObject json = new JSONObject(data).getJSONObject("row0");
					// 注册成功，保存登录信息
					userId = json.getString("id");
					userStr = json.getString("name");
					pwStr1 = json.getString("password");

					sp.edit().putString("USER_ID", userId).commit();
					sp.edit().putString("USER_NAME", userStr).commit();
					sp.edit().putString("USER_PW", pwStr1).commit();
					Intent intent = new Intent(Register.this, Main.class);
					startActivity(intent);
				}
				// The dialog is dismissed for every status, including values other than 0 and 1
				// that show no toast.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// Reached when the reply is not JSON, lacks status, data or row0, or has a
				// non-numeric status.
				e.printStackTrace();
				// 返回的不是JSON（如服务器无法连接），提示并关闭等待框
				Toast.makeText(Register.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		};
	};
}
