/*
 * Shows a dialog that holds a login form and a registration form in a FlipperLayout, switched by a
 * radio group. The button handlers check the input on the UI thread, then getLogin or getRegister
 * shows a progress dialog and posts the credentials on a worker thread. The reply comes back to
 * the handler as message what 1 (login) or 2 (register). On success the handler stores id, name
 * and password in the "userInfo" preferences, calls the listener set through SetListener and
 * closes both dialogs. onCreate must run first, since it inflates both forms and opens the
 * preferences that later steps use.
 */
package com.belsaren.cee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.difine.FlipperLayout;
import com.belsaren.gk.R;

import org.json.JSONObject;

public class DialogLogin extends Dialog {
	private FlipperLayout myGroup;
	private View myView;
	private RadioButton rbLogin, rbRegister;
	private View loginView;
	private View registerView;
	private EditText username, password;
	private Button btnLogin, btnRegister;
	private ProgressDialog progressDialog = null;
	private EditText rusername, rpassword1, rpassword2;
	/**
	 * Hold the last typed values; the worker thread reads them to build the request, and a
	 * successful reply overwrites them with the server's values.
	 */
	String userId, userStr, pwStr, userNameRe, passWordRe1, passWordRe2;
	private RadioGroup radioGroup;
	private SharedPreferences sp;
	private Context mContext;
	public LoginListener mLgListen;
	public interface LoginListener {
		public void onLogin();
	}
	
	
	public DialogLogin(Context context) {
		super(context);
		mContext = context;
	}

	public DialogLogin(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_login_dialog);

		// The same "userInfo" file that Login reads USER_NAME and USER_PW from to prefill its
		// fields.
		sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		myGroup = (FlipperLayout) findViewById(R.id.my_group);
		// Both forms are inflated up front, but only the login form is added here; the
		// registration form is added when its radio button is checked.
		loginView = LayoutInflater.from(mContext).inflate(R.layout.logins, null);
		registerView = LayoutInflater.from(mContext).inflate(R.layout.registers,
				null);
        myGroup.addView(loginView);
		radioGroup = (RadioGroup) findViewById(R.id.pcenter_radio_group);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		rbLogin = (RadioButton) findViewById(R.id.pcenter_rb_buy);
		rbRegister = (RadioButton) findViewById(R.id.pcenter_rb_sell);

		initView();

	}

	// 初始化登录框和注册框控件
	private void initView() {
		username = (EditText) loginView.findViewById(R.id.login_user);
		password = (EditText) loginView.findViewById(R.id.login_pw);
		btnLogin = (Button) loginView.findViewById(R.id.login_btn_login);
		btnRegister = (Button) loginView.findViewById(R.id.login_register);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userStr = username.getText().toString();
				pwStr = password.getText().toString();
				// The checks run in order, so both fields empty gives the combined message; the
				// last branch is reached only when both are non-empty.
				if (userStr.equals("") && pwStr.equals("")) {
					Toast.makeText(mContext, "用户名和密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (userStr.equals("")) {
					Toast.makeText(mContext, "用户名不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (pwStr.equals("")) {
					Toast.makeText(mContext, "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (!userStr.equals("") && !pwStr.equals("")) {
					getLogin();
				}
			}
		});

		rusername = (EditText) registerView.findViewById(R.id.register_username);
		rpassword1 = (EditText) registerView.findViewById(R.id.register_pw1);
		rpassword2 = (EditText) registerView.findViewById(R.id.register_pw2);
		// This replaces the earlier btnRegister reference, so the listener below goes on the
		// registration form's button.
		btnRegister = (Button) registerView.findViewById(R.id.register_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameRe = rusername.getText().toString();
				passWordRe1 = rpassword1.getText().toString();
				passWordRe2 = rpassword2.getText().toString();
				// Only all three fields empty gives the empty message; otherwise length is checked
				// first, e.g. username "abc" stops at the username-length toast, and username
				// "abcdef" with passwords "123456" and "123457" stops at the mismatch toast.
				if (userNameRe.equals("") && passWordRe1.equals("") && passWordRe2.equals("")) {
					Toast.makeText(mContext, "用户名或密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (userNameRe.length() < 6) {
					Toast.makeText(mContext, "用户名长度必须要6位以上！",
							Toast.LENGTH_SHORT).show();
				} else if (passWordRe1.length() < 6) {
					Toast.makeText(mContext, "密码长度必须要6位以上！",
							Toast.LENGTH_SHORT).show();
				} else if (!passWordRe2.equals(passWordRe1)) {
					Toast.makeText(mContext, "两次密码输入不一致！",
							Toast.LENGTH_SHORT).show();
				} else if(userNameRe.length() >= 6 && passWordRe1.length() >= 6 && !userNameRe.equals("") && !passWordRe1.equals("") && !passWordRe2.equals("") && passWordRe1.equals(passWordRe2)) {
					getRegister();
				}
			}
		});
	}

	// 按键切换
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The registration form is removed when switching back so it has no parent the next
			// time it is added; addView on a view that already has a parent throws.
			if (checkedId == R.id.pcenter_rb_buy) {
				myGroup.removeView(registerView);
				myGroup.open();
			} else if (checkedId == R.id.pcenter_rb_sell) {
				myGroup.addView(registerView);
				myGroup.open();
			}
		}
	};

	/**
	 * 用户登录时加载等待显示
	 */
	private void loadingFace (String str) {
		// A new ProgressDialog is stored on each call; the handler dismisses whichever one the
		// field holds when the reply arrives.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the dialog, so the replies
	 * posted by the worker threads run here on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String returnVal = msg.obj.toString();
			switch (msg.what) {
			case 1:
				try {
					// status is parsed before the wrong_sign_string check, so a reply that is not
					// JSON with a numeric status goes to the catch block instead.
					JSONObject jsonObject = new JSONObject(returnVal);
					String status = jsonObject.getString("status");
					// Status 0 means not registered, 1 success and 2 wrong name or password; any
					// other value shows no message and only closes the progress dialog.
					int returnInt = Integer.parseInt(status);
					if (msg.obj.equals(BasicString.wrong_sign_string)) {
						Toast.makeText(mContext, BasicString.wrong_msg_string,
								Toast.LENGTH_SHORT).show();
					} else if (returnInt == 0) {
						Toast.makeText(mContext, "该用户未注册！",
								Toast.LENGTH_LONG).show();
					} else if (returnInt == 1) {
						Toast.makeText(mContext, "登录成功！",
								Toast.LENGTH_LONG).show();
						String data = jsonObject.getString("data");
						// The "data" field is itself a JSON string whose "row0" object carries the
						// user record.
						JSONObject json = new JSONObject(data).getJSONObject("row0");
						userId = json.getString("id");
						userStr = json.getString("name");
						pwStr = json.getString("password");
						
						//存起来
                        sp.edit().putString("USER_ID", userId).commit();
                        sp.edit().putString("USER_NAME", userStr).commit();
                        sp.edit().putString("USER_PW", pwStr).commit();
                        sp.edit().putString("LOGIN_METHON", "login").commit();
                        // Called after the preferences are written, so the listener can read the
                        // stored user.
                        listener.onClick();                  
					} else if (returnInt == 2) {
						Toast.makeText(mContext, "用户名或密码不对！",
								Toast.LENGTH_LONG).show();
					}
					// The login dialog closes only on status 1, and only while a progress dialog
					// is still held; on other statuses it stays open so the user can retry.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
						// 用户名或密码不对时留下登录框，以便重试
						if (returnInt == 1) {
							DialogLogin.this.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 返回的不是JSON（如服务器无法连接），提示并关闭等待框
					Toast.makeText(mContext, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			// Mirrors case 1, except status 0 here means the name is already taken, and the login
			// dialog closes on any parsed status.
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(returnVal);
					String status = jsonObject.getString("status");
					int returnInt = Integer.parseInt(status);
					if (msg.obj.equals(BasicString.wrong_sign_string)) {
						Toast.makeText(mContext, BasicString.wrong_msg_string,
								Toast.LENGTH_LONG).show();
					} else if (returnInt == 0) {
						Toast.makeText(mContext, "该用户已注册！",
								Toast.LENGTH_LONG).show();
					} else if (returnInt == 1) {
						Toast.makeText(mContext, "注册成功！",
								Toast.LENGTH_LONG).show();
						String data = jsonObject.getString("data");
						JSONObject json = new JSONObject(data).getJSONObject("row0");
						userId = json.getString("id");
						userNameRe = json.getString("name");
						passWordRe1 = json.getString("password");
						//存起来
	                       sp.edit().putString("USER_ID", userId).commit();
	                       sp.edit().putString("USER_NAME", userNameRe).commit();
	                       sp.edit().putString("USER_PW", passWordRe1).commit();
	                       // A successful registration is stored under the same keys and method
	                       // value as a login.
	                       sp.edit().putString("LOGIN_METHON", "login").commit();
	                        listener.onClick();
						
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
						DialogLogin.this.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 返回的不是JSON（如服务器无法连接），提示并关闭等待框
					Toast.makeText(mContext, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
		}
	};

	/**
	 * 登录按钮触发的方法
	 */
	protected void getLogin() {
		loadingFace("正在登录,请稍等...");

		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				// JSONObject.quote escapes each value and wraps it in double quotes, e.g. ab"c
				// becomes "ab\"c", while the keys use single quotes.
				String sql = "{'load':'login','username':" + JSONObject.quote(userStr) + ",'password':" + JSONObject.quote(pwStr) + "}";
				String url = BasicString.baseUrl + "/user/user.aspx";
				HttpData httpData = new HttpData();
				// postData blocks this worker thread until the server replies.
				String returnStr = httpData.postData(sql, url, mContext);
				// what 1 sends the reply to the login branch of the handler.
				msg.what = 1;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 注册按钮触发
	 */
	protected void getRegister() {
		loadingFace("正在注册，请稍等...");

		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				String sql = "{'load':'register','username':" + JSONObject.quote(userNameRe) + ",'password':" + JSONObject.quote(passWordRe1) + "}";
				String url = BasicString.baseUrl + "/user/user.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url, mContext);
				// what 2 sends the reply to the registration branch of the handler.
				msg.what = 2;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	 public View getView() {
	        return myView;
	    }
	 //自定义回调Listener
    public void setLoginListener(LoginListener loginListener) {
        mLgListen = loginListener;
    }
    private ListenerLoginThree listener;
    //接口回调设置完成后置点击事件
    public void SetListener(ListenerLoginThree listener) {
        this.listener = listener;
    }
    public interface ListenerLoginThree {
        void onClick();
    }
	
}
