/*
 * Shows one article that General passes in as intent extras: the title, the date, the source and
 * an HTML body. normal wraps the body in html and body tags and loads it into the WebView with a
 * fixed base URL. It also links the page's loading state to the activity's progress indicators.
 */
package com.belsaren.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.gk.R;

public class NewsInformation extends Activity {
	private LinearLayout llBack;
	private TextView tvTitle, tvDate, tvFrom;
	private WebView wbInfo;
	private String Title, Info, date, From;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_information);
		MobclickAgent.updateOnlineConfig(this);
		llBack = (LinearLayout) findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsInformation.this.finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.info_title);
		tvDate = (TextView) findViewById(R.id.info_date);
		tvFrom = (TextView) findViewById(R.id.info_fromwhere);
		wbInfo = (WebView) findViewById(R.id.info_content);
		Intent intent = getIntent();
		Title = intent.getStringExtra("infoName");
		Info = intent.getStringExtra("info");
		date = intent.getStringExtra("date");
		From = intent.getStringExtra("formwhere");
		tvTitle.setText(Title);
		tvDate.setText("日期：" + date);
		// An empty source shows the unknown-source label instead of a bare prefix.
		if (From.equals(""))
			tvFrom.setText("来源：未知");
		else
			tvFrom.setText("来源：" + From);
		normal(this, wbInfo, Info);
	}

	/**
	 * 以html形式显示
	 * 
	 * @param activity
	 * @param webView
	 * @param artikel_content
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void normal(final Activity activity, final WebView webView,
			String artikel_content) {
		// Turns on JavaScript and form-data saving, clears the cache and history, and uses the
		// single-column layout before loading the content.
		WebSettings webSettings = webView.getSettings();
		// 步骤1：允许运行JS脚本
		webSettings.setJavaScriptEnabled(true);
		// 步骤2：允许保存数据
		webView.getSettings().setSaveFormData(true);
		webView.clearCache(true);
		webView.clearHistory();
		// 步骤3：自适应手机截屏，从网页尺寸适应到 WebView
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Relative links and images in the article resolve against the base URL, and the body is
		// decoded as UTF-8.
		webView.loadDataWithBaseURL(
				"http://www.newsportal.example/",
				"<html><body>" + artikel_content + "</body></html>",
				"text/html", "utf-8", null);
		// 步骤4：添加了 WebView，使所有的超链接都由 WebView 来响应，而不是用系统默认浏览器
		webView.setWebViewClient(new WebViewClient() {
			// Shows the indeterminate progress indicator while a page loads, and onPageFinished
			// hides it again.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				activity.setProgressBarIndeterminateVisibility(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load inside this same WebView rather than in an outside browser.
				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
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
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The window progress bar runs from 0 to 10000, so the 0–100 percent is scaled by
				// 100; for example, 50 becomes 5000.
				activity.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS,
						newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to MobclickAgent as "GeneralInfo", matched by onPageEnd in onPause.
		MobclickAgent.onPageStart("GeneralInfo");// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GeneralInfo");
		MobclickAgent.onPause(this);
	}
}
