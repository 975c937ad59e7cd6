/*
 * Shows one college's description as HTML in a WebView. onCreate takes the college name, id and a
 * sign value from the Intent and sets the title. If a network is available, getData shows a
 * progress dialog and posts the request on a worker thread. The reply comes back as a Message to
 * handler on the UI thread, which parses out the description, hands it to normal() to render, and
 * dismisses the dialog. onResume and onPause bracket the page for MobclickAgent page statistics.
 */
package com.belsaren.college;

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

public class SchoolIntroduction extends Activity {
	private Button Back,share;
	private TextView tvTitle;
	private LinearLayout llBack;
	private WebView wb;
	/**
	 * sign chooses the content that is fetched: "2" asks for "infpro" and any other value asks for
	 * "inform". onCreate overwrites the initializer with the Intent extra, so the extra must be
	 * present.
	 */
	private String collName, collId, sign="1";
	/**
	 * Kept so the handler can dismiss the dialog opened by loadingFace; it is set to null after a
	 * normal dismissal.
	 */
	private ProgressDialog progressDialog = null;
	private TextView collegeInfo, collegeName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_introduction);
		
		MobclickAgent.updateOnlineConfig(this);
		
		llBack = (LinearLayout) this.findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		collName = intent.getStringExtra("collegeName");
		collId = intent.getStringExtra("collegeId");
		sign = intent.getStringExtra("sign");

		wb = (WebView) findViewById(R.id.wb);
		
		tvTitle = (TextView) findViewById(R.id.int_name);
		if (sign.equals("1")) {
			tvTitle.setText(collName);

		}else if (sign.equals("2")) {
			tvTitle.setText(collName);

		}

		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// comes first. Without a network no request is sent and no dialog is shown.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			getData();
		} else {
			Toast.makeText(
					SchoolIntroduction.this,
					"无法连接网络，请确认网络连接正常!",
					Toast.LENGTH_LONG).show();
		}

	}
	
	private void loadingFace(String message) {
		// Each call creates a new dialog and replaces the reference, so only the latest dialog can
		// be dismissed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void getData() {
		loadingFace("正在加载数据...");
		// The HTTP post runs off the main thread, and its result reaches the UI only through
		// handler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String ld= "inform";
				if(sign.equals("2")){
					ld="infpro";
				}

				Message msg = handler.obtainMessage();
				// The body is a single-quoted JSON-like string. For example, ld "inform" and
				// collId "12" give {'load':'inform','collegeid':'12'}.
				String sql = "{'load':'" +ld
						+ "','collegeid':'"
						+ collId + "'}";
		
				String allUrl = BasicString.baseUrl +"/activity/activity.aspx";
				HttpData httpData = new HttpData();
				String returnStr = httpData.postData(sql, allUrl, SchoolIntroduction.this);
				msg.what = 1;
				msg.obj = returnStr;

				msg.sendToTarget();

			}
		});
		thread.start();

	}

	/**
	 * Built with the no-argument constructor while the Activity is constructed, so it is bound to
	 * the main looper and handleMessage runs on the UI thread. msg.what is set to 1 but never
	 * checked.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnVar = msg.obj.toString();

			try {
				if (returnVar.equals(BasicString.wrong_sign_string)) {
					Toast.makeText(SchoolIntroduction.this,
							BasicString.wrong_msg_string, Toast.LENGTH_SHORT)
							.show();
				} else if (!(returnVar.equals("{}")) && !(returnVar.equals(""))
						&& (!returnVar.equals("-1"))) {
					 // Each pair of spaces is removed before parsing. The row0 entry is read as
					 // text and parsed again, and its description field is the HTML that gets
					 // shown.
					 String returnVar1 = returnVar.replace("  ",
								"");
					 JSONObject rootJson1 = new JSONObject(returnVar1);
					String uString1 = rootJson1.getString("row0");
					 JSONObject rootJson2 = new JSONObject(uString1);

					String informStr = rootJson2.getString("description");

					normal(SchoolIntroduction.this, wb, informStr);

				} else if (returnVar.equals("{}") || returnVar.equals("")
						|| (returnVar.equals("-1"))) {
					Toast.makeText(SchoolIntroduction.this, "对不起，没有相关介绍！",
							Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null) {

					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SchoolIntroduction.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	};

	/**
	 * Static helper that wraps the given fragment in html and body tags and renders it. The
	 * parameter named url carries markup, not an address.
	 */
	static public void normal(final Activity activity, final WebView webView,
			String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setSaveFormData(true);
		webView.clearCache(true);
		webView.clearHistory();

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The base URL lets relative links and images in the fragment resolve against that
		// address.
		webView.loadDataWithBaseURL("http://www.site.example/",
				"<html><body>" + url + "</body></html>", "text/html", "utf-8",
				null);
		webView.setWebViewClient(new WebViewClient() {

			// 在开始加载网页时会回调
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				activity.setProgressBarIndeterminateVisibility(true);
				super.onPageStarted(view, url, favicon);
			}

			// 拦截网页的URL
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps followed links inside this WebView.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// 网页加载完成时回调
			@Override
			public void onPageFinished(WebView view, String url) {
				activity.setProgressBarIndeterminateVisibility(false);
				super.onPageFinished(view, url);

			}

		});

		// 和浏览器相关，如弹出alert窗体
		webView.setWebChromeClient(new WebChromeClient() {

			// 當前頁面加載的進度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 but the window progress feature expects 0 to
				// 10000, so 50 becomes 5000.
				activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
						newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			// 當前頁面使用的标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SchoolIntroduction");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// 手动统计页面
		MobclickAgent.onPageEnd("SchoolIntroduction");
		MobclickAgent.onPause(this);
	}

}
