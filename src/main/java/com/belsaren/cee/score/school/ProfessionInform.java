/*
 * Shows the description text of one profession, fetched from the server. onCreate reads the name,
 * id and sign from the Intent, sets the title and, only when a network is available, calls
 * getData. getData shows a progress dialog and posts the id on a worker thread. The handler, on
 * the UI thread, pulls profession_des out of the reply and dismisses the dialog. The static normal
 * helper configures a WebView to render an HTML fragment, and onResume and onPause report the page
 * to Umeng analytics.
 */
package com.belsaren.cee.score.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionInform extends Activity {
	
	private TextView collegeName;
	private TextView collegeInfo;
	private Button Back;
	private Button share;
	private LinearLayout llBack;
	private String collName,collId;
	/**
	 * Replaced in onCreate by the "sign" extra; "1" and "2" both set the title the same way.
	 */
	private String sign = "1";
	private TextView tvTitle;
	private TextView wb;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profession_inform);
		MobclickAgent.updateOnlineConfig(this);
		llBack = (LinearLayout) findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		collName = intent.getStringExtra("collegeName");
		collId = intent.getStringExtra("collegeId");
		// The caller must supply "sign": a missing extra gives null, and the equals call just
		// below then throws a NullPointerException.
		sign = intent.getStringExtra("sign");
		wb = (TextView) findViewById(R.id.wb);
		tvTitle = (TextView) findViewById(R.id.int_name);
		if (sign.equals("1")) {
			tvTitle.setText(collName);

		} else if (sign.equals("2")) {// 专业，主要知道专业的id
			tvTitle.setText(collName);

		}
		// Without an active network no request is made and no dialog is shown; only the toast
		// appears.
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info!= null && info.isAvailable()) {
			getData();
		} else {
			Toast.makeText(this, "无法连接网络，请确认网络连接正常!", Toast.LENGTH_LONG).show();
		}

	}

	/*------------------------start getData process begin------------------------*/
	/*
	 * loading Face show
	 */
	private void loadingFace(String message) {
		progressDialog = new ProgressDialog(this); // 创建进入等待界面
		progressDialog.setMessage(message); // 设置loading显示的文本
		progressDialog.show();
	}
	/*
	 * get date from server scenery:in on create task :show profession details
	 */
	private void getData() {
		this.loadingFace("正在加载数据...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (sign.equals("2")) {// 1代表 collegeID ，2代表professionId

				}
				Message msg = handler.obtainMessage();
				// The "collegeId" extra is sent as professionid whatever the value of sign.
				String sql = "{'load':'professionInform'," 
						+ "'professionid':'"+ collId+ "'}";
				String url = BasicString.baseUrl+ "/activity/college.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, url,
						ProfessionInform.this);
				msg.what = 1;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();

	}
	/**
	 * Enables JavaScript, clears the cache and history, and renders content wrapped in html and
	 * body tags against a fixed base URL, so relative links in the fragment resolve against that
	 * address.
	 */
	public static void normal(final Activity activity,final WebView wv,String content){
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setSaveFormData(true);
		wv.clearCache(true);//清除cache
		wv.clearHistory();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		wv.loadDataWithBaseURL("http://www.gaokao.com/e/20140402/533bcde59decb.shtml", "<html><body>"+content+"</body></html>", "text/html", "utf-8", null);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				activity.setProgressBarIndeterminateVisibility(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL and returning true keeps tapped links inside this WebView
				// instead of handing them to another app.
				wv.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				activity.setProgressBarIndeterminateVisibility(false);
				super.onPageFinished(view, url);
			}
		});
			
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView progress runs from 0 to 100 but the window progress feature uses 0 to
				// 10000, so 50 becomes 5000.
				activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
	/*
	 * hande the result and show it scenery:has return the data task:set the
	 * result to show and success to show
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnVar = msg.obj.toString();
			try {
				// A reply equal to wrong_sign_string shows the wrong_msg_string text and leaves
				// the description unchanged.
				if (returnVar.equals(BasicString.wrong_sign_string)) {
					Toast.makeText(ProfessionInform.this, BasicString.wrong_msg_string,
							Toast.LENGTH_SHORT).show();
				} else if (!returnVar.equals("{}") && !returnVar.equals("")
						&& !returnVar.equals("-1")){
					String data = returnVar;
					// Double spaces are removed before parsing; single spaces are kept.
					data = data.replace("  ", "");
					JSONObject jsonObject = new JSONObject(data);
					// The expected shape is {"row0": {"profession_des": ...}}. getString returns
					// the inner object as text, which is then parsed again.
					data = jsonObject.getString("row0");
					jsonObject = new JSONObject(data);
					String informStr = jsonObject.getString("profession_des");
					// Descriptions of 10 characters or fewer leave the TextView as it is; longer
					// ones have each tab turned into a line break.
					if(informStr!= null && informStr.length()>10){
						informStr = informStr.replace("\t", "\n");
						wb.setText(informStr);						
					}
					
				} else if (returnVar.equals("{}") || returnVar.equals("")
						|| returnVar.equals("-1")) {
					Toast.makeText(ProfessionInform.this,
							"对不起，没有相关介绍！", Toast.LENGTH_LONG).show();
				}

				// On every path without an exception the dialog is dismissed and the field is
				// cleared.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply shows the error toast and still dismisses the dialog, so the
				// screen is not left blocked.
				Toast.makeText(ProfessionInform.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same
		// "ProfessionInform" name.
		MobclickAgent.onPageStart("ProfessionInform");
		MobclickAgent.onResume(this);  
	}

    @Override
    protected void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("ProfessionInform"); 
        MobclickAgent.onPause(this);
    }
}
