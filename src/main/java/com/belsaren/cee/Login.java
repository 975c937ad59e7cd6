/*
 * Serves as the login screen: the fields are prefilled from the "userInfo" preferences, and its
 * buttons lead to guest entry, the Register screen, or a login. A login is checked for empty
 * fields and an active network. A worker thread then posts the credentials, and the handler parses
 * the reply, saves the user and opens Main. Back must be pressed twice within two seconds to exit,
 * and finishing the activity ends the process.
 */
package com.belsaren.cee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import org.json.JSONObject;

public class Login extends Activity {

    private EditText username, password;
    private Button btnTourists, btnLogin, btnRegister;
    String userId, userStr, pwStr;
    private ProgressDialog progressDialog = null;
    private SharedPreferences sp;

    /**
     * 进行友盟升级
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        UmengUpdateAgent.update(this);
        // Passing false lets the update check run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        // Empty defaults leave the fields blank until a login has stored a name and password.
        userStr = sp.getString("USER_NAME", "");
        pwStr = sp.getString("USER_PW", "");

        username = (EditText) this.findViewById(R.id.login_user);
        username.setText(userStr);
        password = (EditText) this.findViewById(R.id.login_pw);
        password.setText(pwStr);
        btnLogin = (Button) this.findViewById(R.id.login_btn_login);
        btnRegister = (Button) this.findViewById(R.id.login_register);
        btnTourists = (Button) this.findViewById(R.id.login_tourists);

        /**
         * 游客登录
         */
        btnTourists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing USER_ID means an id stored by an earlier login is no longer kept when
                // entering Main as a guest.
                sp.edit().putString("USER_ID", "").commit();
                Intent intent = new Intent(Login.this, Main.class);
                startActivity(intent);
            }
        });

        /**
         * 注册
         */
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Login.this, Register.class);
                startActivity(intent);
            }
        });

        /**
         * 登录
         */
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                userStr = username.getText().toString();
                pwStr = password.getText().toString();

                if (userStr.equals("") && pwStr.equals("")) {
                    Toast.makeText(Login.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (userStr.equals("")) {
                    Toast.makeText(Login.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
                } else if (pwStr.equals("")) {
                    Toast.makeText(Login.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (!userStr.equals("") && !pwStr.equals("")) {

                    ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no network, so the null
                    // check must come before isAvailable.
                    NetworkInfo info = cManager.getActiveNetworkInfo();
                    if (info!= null && info.isAvailable()) {
                        getLogin();
                    } else {
                        Toast.makeText(Login.this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    /**
     * 用户登录时加载等待显示
     */
    private void loadingFace (String str) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(str);
        progressDialog.show();
    }

    /**
     * 登录按钮触发的方法
     */
    protected void getLogin() {
        loadingFace("正在登录,请稍等...");

        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                // JSONObject.quote escapes each value and wraps it in double quotes; the keys use
                // single quotes.
                String sql = "{'load':'login','username':" + JSONObject.quote(userStr) + ",'password':" + JSONObject.quote(pwStr) + "}";
                String url = BasicString.baseUrl + "/user/user.aspx";
                HttpData httpData = new HttpData();
                String returnStr = httpData.postData(sql, url, Login.this);
                // The handler ignores what, so every message it gets is treated as a login reply.
                msg.what = 1;
                msg.obj = returnStr;
                msg.sendToTarget();
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String returnVal = msg.obj.toString();
            try {
                JSONObject jsonObject = new JSONObject(returnVal);
                String status = jsonObject.getString("status");
                // status is parsed before the wrong_sign_string check, so a reply that is not JSON
                // with a numeric status lands in the catch block.
                int returnInt = Integer.parseInt(status);
                if (msg.obj.equals(BasicString.wrong_sign_string)) {
                    Toast.makeText(Login.this, BasicString.wrong_msg_string,
                            Toast.LENGTH_SHORT).show();
                } else if (returnInt == 0) {
                    Toast.makeText(Login.this, "该用户未注册！",
                            Toast.LENGTH_LONG).show();
                } else if (returnInt == 1) {
                    Toast.makeText(Login.this, "登录成功！",
                            Toast.LENGTH_LONG).show();
                    String data = jsonObject.getString("data");
                    // The "data" field is a JSON string whose "row0" object holds the user record.
                    JSONObject json = new JSONObject(data).getJSONObject("row0");
                    userId = json.getString("id");
                    userStr = json.getString("name");
                    pwStr = json.getString("password");

                    // Saved values are what onCreate prefills next time and what DialogLogin also
                    // writes.
                    sp.edit().putString("USER_ID", userId).commit();
                    sp.edit().putString("USER_NAME", userStr).commit();
                    sp.edit().putString("USER_PW", pwStr).commit();
                    Intent intent = new Intent(Login.this, Main.class);
                    startActivity(intent);
                } else if (returnInt == 2) {
                    Toast.makeText(Login.this, "用户名或密码不对！",
                            Toast.LENGTH_LONG).show();
                }
                // The progress dialog closes on every parsed status, so a failed login leaves the
                // form ready for another try.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 返回的不是JSON（如服务器无法连接），提示并关闭等待框
                Toast.makeText(Login.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * 按两次后退才能退出,设置监听事件,按下时系统调用该方法
     */
    private static long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: first press at t shows the toast and records t; a second press at t+1500
            // exits, while one at t+2500 shows the toast again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序！",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the key, so the default back handling does not finish the
            // activity on the first press.
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出程序
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // 旋转屏幕等重建时不退出
        if (isFinishing()) {
            System.exit(0);
        }
    }

}
