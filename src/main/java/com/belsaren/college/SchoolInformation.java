/*
 * Shows one college's detail screen: onCreate reads the college name, id, scores, year, type and
 * province code from the launching Intent, fills the score fields and starts a background request
 * for the contact details. Worker threads pass results to the shared handler by message code: 1
 * for the detail JSON, 2 for the picture bytes, 3 for the collect reply. Code 2 can only follow a
 * parsed code 1, because the picture download is started from there. Collecting needs the stored
 * login flag, or else a login dialog that retries the collect afterwards. Sharing opens a bottom
 * popup with three targets.
 */
package com.belsaren.college;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.cee.DialogLogin;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.db.HttpWeather;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SchoolInformation extends Activity{
	
	private ListView  lv;
	private ImageView Img;
	private Button btnInfo;
	private Button btnMajor;
	private Button btnCollect;
	/**
	 * Sent as collegeid when loading details and as college_code when collecting.
	 */
	private String collegeId ;
	private String collegeName ;
	private Button siBack;
	private Button btnShare;
	//========获取到的学校相关信息
	private TextView tvName;
	private TextView tvHight;
	private TextView tvAver;
	private TextView tvType;
	private TextView tvTel;
	private TextView tvEmail;
	private TextView tvUrl;
	private TextView tvAddress;
	private String Tel;
	private String Email;
	private String Url;
	private String Address;
	private String Type;
	//============是否收藏
	private Boolean favoritBl = true;
	//============进度条
	private ProgressDialog progressDialog = null;
	/**
	 * Built on the first showPopWindom call and reused after that.
	 */
	private PopupWindow window = null;
	private String hight;
	private String aver;
	private String year;
	private String type;
	/**
	 * Filled from the Intent extra "proId" and sent as pro_id when collecting.
	 */
	private String code;
	private String userId;
	/**
	 * Set from the detail row's "pic" value just before getPic starts, so the download thread
	 * reads it after it is assigned.
	 */
	private String picUrl;
	/**
	 * Written by the picture thread and read in handler case 2; the message itself carries only an
	 * empty string.
	 */
	private byte[] picBt;
	/**
	 * Read from preferences key "APKURL", defaulting to empty, and used as the title link for the
	 * third share target.
	 */
	private String apkUrl;
	/**
	 * The "userInfo" preferences hold the login flag and USER_ID used by collecting.
	 */
	private SharedPreferences sp;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_information);
		
		MobclickAgent.updateOnlineConfig(this);
		ShareSDK.initSDK(this);
		
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
		apkUrl= sp.getString("APKURL", "");
		
		Intent intent=getIntent();
		collegeName = intent.getStringExtra("collegeName");
		collegeId = intent.getStringExtra("collegeId");
		hight = intent.getStringExtra("hight");
		aver = intent.getStringExtra("aver");
		type = intent.getStringExtra("type");
		year = intent.getStringExtra("year");
		code = intent.getStringExtra("proId");
		// Starts loading before the TextViews below are looked up; this works because the reply is
		// handled on the main thread only after onCreate returns, when those fields are set.
		getData();
		siBack = (Button)findViewById(R.id.si_back);
		siBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		siBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		//=============发送收藏请求
		btnCollect = (Button)findViewById(R.id.si_btn_collect);
		btnCollect.setOnClickListener(new OnClickListener(){

			

			@Override
			public void onClick(View arg0) {
				
				// Only the exact value "login" counts; a missing key reads as "no" and goes to the
				// login dialog.
				if(sp.getString("LOGIN_METHON", "no").equals("login")){
					collectSql();
				}else{
					// Action code 1 makes the login callback run collectSql once the user logs in.
					goLogin(1);
				}
			}});
		btnInfo = (Button)findViewById(R.id.si_int);
		btnInfo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SchoolInformation.this, SchoolIntroduction.class);
				intent.putExtra("collegeName", collegeName);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("sign", "1");
				startActivity(intent);
			}});
		btnMajor = (Button)findViewById(R.id.si_major);
		btnMajor.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("collegeName", collegeName);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("year", year);
				intent.putExtra("type", type);
				intent.setClass(SchoolInformation.this, Major.class);
				startActivity(intent);
			}
			
		});
		 Img = (ImageView)findViewById(R.id.si_img);

		tvName = (TextView)findViewById(R.id.si_name);
		tvName.setText(collegeName);
		tvHight = (TextView)findViewById(R.id.si_hight);
		tvHight.setText(hight);
		tvAver = (TextView)findViewById(R.id.si_aver);
		tvAver.setText(aver);
		tvType = (TextView)findViewById(R.id.si_type);
		tvTel = (TextView)findViewById(R.id.si_tel);
		tvEmail = (TextView)findViewById(R.id.si_email);
		tvUrl = (TextView)findViewById(R.id.si_url);
		tvAddress = (TextView)findViewById(R.id.si_address);
		btnShare = (Button)findViewById(R.id.si_btn_share);
		btnShare.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showPopWindom();
			}});
		
	}
	
	
	/**
	 * Each call inflates the share layout and wires its buttons; every target button starts its
	 * share and then closes the popup.
	 */
	protected void showPopWindom() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_windom, null);
		
		Button btnCancel = (Button)view.findViewById(R.id.share_bt_cancel);
		btnCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareQzone = (ImageButton)view.findViewById(R.id.share_ib_qzone);//qq空间
		shareQzone.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareTenwb = (ImageButton)view.findViewById(R.id.share_ib_tencentwb);//腾讯微博
		shareTenwb.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareWx = (ImageButton)view.findViewById(R.id.share_ib_wechat);//微信朋友圈
		shareWx.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);

		shareQzone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				shareToQzone("QZone");
				window.dismiss();
			}});
		shareWx.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				shareToWechatMoments("WechatMoments");
				window.dismiss();
			}
		});
		shareTenwb.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				shareToTencentWeibo("TencentWeibo");
				window.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				window.dismiss();
			}});
		
		// Only the first call creates the window, holding the view inflated in that call; later
		// calls reuse that window.
		if(window == null){
		window = new  PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
		//消失动画
		window.setAnimationStyle(R.style.popuStyle);
		window.setBackgroundDrawable(new BitmapDrawable()); //要为popWindow设置一个背景才有效
		}
		// Anchored to the root layout si and pinned to the bottom edge.
		window.showAtLocation((View) findViewById(R.id.si), Gravity.BOTTOM, 0, 0);//显示popWindom
	}


	/**
	 * Builds a share with the college name as title and in the text, for the platform name given,
	 * then opens the share UI.
	 */
	protected void shareToQzone(String platform) {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(collegeName);
		
		oks.setSite(getString(R.string.app_name));

		// text是分享文本，所有平台都需要这个字段
		oks.setText("我通过高考帮帮查找到"+collegeName+"真的很不错哟..你也来下载一个吧!(来自高考帮帮)");
		// venueName是在QQ空间分享时显示的地址名称
		oks.setVenueName("ShareSDK");
		
		// 分享平台
		oks.setPlatform(platform);
		// 设置分享内容编辑页的分享回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 执行分享
		oks.show(this);
		
	}
	/**
	 * Same as shareToQzone but with a shorter share text.
	 */
	protected void shareToWechatMoments(String platform) {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(collegeName);
		
		oks.setSite(getString(R.string.app_name));

		// text是分享文本，所有平台都需要这个字段
		oks.setText("我通过高考帮帮查找到"+collegeName+"真的很不错哟..你也来下一个吧!");
		// venueName是在QQ空间分享时显示的地址名称
		oks.setVenueName("ShareSDK");
		
		// 分享平台
		oks.setPlatform(platform);
		// 设置分享内容编辑页的分享回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		
		// 执行分享
		oks.show(this);
		
	}
	/**
	 * Unlike the other two, also sets the title link to apkUrl, which is empty when the preference
	 * was never stored.
	 */
	protected void shareToTencentWeibo(String platform){
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.gk, getString(R.string.app_name));

		oks.setSite(getString(R.string.app_name));
		oks.setTitle(collegeName);
		oks.setTitleUrl(apkUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("我通过高考帮帮查找到"+collegeName+"真的很不错哟..你也来下载一个吧!(来自高考帮帮)http://zhushou.360.cn/detail/index/soft_id/1560923");
		oks.setUrl("http://www.sharesdk.cn");
		// 分享平台
		oks.setPlatform(platform);
		// 设置分享内容编辑页的分享回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setVenueName("ShareSDK");
		
		oks.show(this);
	}

	
	/**
	 * Shows a progress dialog, then posts the current college to the collect endpoint on a worker
	 * thread; the reply arrives as handler message 3.
	 */
	protected void collectSql() {
		loadingFace("正在收藏...");
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The user id is read on the worker thread each time, so a login just finished
				// through the dialog is picked up.
				userId=sp.getString("USER_ID", "");
				// A single-quoted JSON-like text built by concatenation; a null Intent extra
				// becomes the text null, e.g. a missing "year" gives 'year':'null'.
				String keyword = "{'load':'upcollect','user_id':'"+userId+"','college_name':'"+collegeName+"','college_code':'"+collegeId+"'," +
						"'hight_score':'"+hight+"','aver_score':'"+aver+"','year':'"+year+"','type':'"+type+"','pro_id':'"+code+"'" +
								"}";
				String baseUrl =BasicString.baseUrl+"/collect.aspx";
				HttpData data = new HttpData();
				String returnStr = data.postData(keyword, baseUrl, SchoolInformation.this);

				Message msg = handler.obtainMessage(3);
				msg.obj = returnStr;
				msg.sendToTarget();
			}}).start();

		
	}
	/**
	 * Each call stores a new dialog in progressDialog, which the handler dismisses when the
	 * matching reply arrives.
	 */
	private void loadingFace(String str) {
		// ====================进度条==
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}
	
	/**
	 * Posts the detail request with load 'introdece' and the college id; the reply goes to handler
	 * message 1.
	 */
	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable(){
			public void run() {
						String keyword = "{'load':'introdece','collegeid':'"+collegeId+"'}";
						String baseUrl =BasicString.baseUrl+"/activity/activity.aspx";
						HttpData data = new HttpData();
						String returnStr = data.postData(keyword, baseUrl, SchoolInformation.this);
						
						Message msg = handler.obtainMessage(1);
						msg.obj = returnStr;
						msg.sendToTarget();
					
			}}).start();
	}
    /**
     * Downloads the picture bytes into picBt off the main thread, then signals message 2.
     */
    private void getPic(){
    	new Thread(new Runnable(){
			public void run() {
						HttpWeather weather = new HttpWeather();
						picBt= weather.connServerResultPic(picUrl);
							Message msg = handler.obtainMessage(2);
							msg.obj = "";
							msg.sendToTarget();
				
		}	}).start();
    }
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	Handler handler = new Handler(){

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//======================显示传回来的相关信息数据========
			case 1:
					String returnStr1 = msg.obj.toString();
					// The replies "{}", "" and "-1" mean no data, so parsing is skipped but the
					// dialog below is still closed.
					if(!returnStr1.equals("{}")&&!returnStr1.equals("")&&!returnStr1.equals("-1")
							){
						try {
							JSONObject jsonObject = new JSONObject(returnStr1);
			    			// row0 holds the first row as a nested JSON text, which is parsed a
			    			// second time.
			    			String row = jsonObject.getString("row0");
			    			JSONObject rowJson = new JSONObject(row);
			    			picUrl = rowJson.getString("pic");
			    			// The download runs alongside the field updates below.
			    			getPic();
			    			
			    				Tel = "联系方式："+rowJson.getString("tel");
			    				//============赋值到文本控件中
			    				tvTel.setText(Tel);
			    				
			    				Email = rowJson.getString("email");
			    				tvEmail.setText(Email);
			    				Url = rowJson.getString("website");
			    				tvUrl.setText(Url);
			    				Address = "地址："+rowJson.getString("address");
			    				tvAddress.setText(Address);
			    				//type+category 类型
			    				Type = rowJson.getString("type")+" "+rowJson.getString("category");
			    				if(rowJson.getString("is211").equals("1")){
			    					Type = Type+" 211工程";
			    				}
			    				if(rowJson.getString("is985").equals("1")){
			    					Type = Type+" 985工程";
			    				}
			    				tvType.setText(Type);
			    			
			    			}catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(SchoolInformation.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
							}
					}
				//========取消进度对话框，没有数据时也取消
				if(progressDialog!=null)
				{
					// Cleared after dismissing so a later check does not dismiss it again.
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 2:
				 int len = picBt.length;
				 // An empty download leaves the image view unchanged.
				 if(len > 0 ){
					 Bitmap bitmap = BitmapFactory.decodeByteArray(picBt, 0, len);
					 Img.setImageBitmap(bitmap);
				 }
				break;
				//+===================处理收藏意向大学反馈的信息========
			case 3:
				String returnStr2 = msg.obj.toString();
				try {
					// The reply must parse as JSON with a numeric status before any branch below
					// runs.
					JSONObject jsonObject = new JSONObject(returnStr2);
					String status = jsonObject.getString("status");
					int collectMsg = Integer.parseInt(status);
				
				
				//=============请求失败的Msg===========================
				if(msg.obj.equals(BasicString.wrong_sign_string)){
					Toast.makeText(SchoolInformation.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
				}
				//=========收藏反馈信息=======
				else if(collectMsg==0){					
					Toast.makeText(SchoolInformation.this, "已经收藏！", Toast.LENGTH_LONG).show();
				}
				else if(collectMsg==1&&!returnStr2.equals("{}")&&!returnStr2.equals("")&&!returnStr2.equals("-1")
							){
						Toast.makeText(SchoolInformation.this, "收藏成功！", Toast.LENGTH_LONG).show();
				}else if(!returnStr2.equals("{}")&&!returnStr2.equals("")&&!returnStr2.equals("-1")){
						Toast.makeText(SchoolInformation.this, "收藏失败！", Toast.LENGTH_LONG).show();
				}else{
						Toast.makeText(SchoolInformation.this, "收藏失败！", Toast.LENGTH_LONG).show();
				}
				//========取消进度对话框
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
/**
 * The action code picks what to rerun after login: 1 runs collectSql, any other value does
 * nothing.
 */
private void goLogin(int i) {
		
		DialogLogin dialog = new DialogLogin(this, R.style.LoginDialog);
		
		// 显示对话框
		dialog.show();
		// 对话框中的立即登录按钮点击事件处理
		DialogLogin.ListenerLoginThree listThree = new DialogLogin.ListenerLoginThree() {
			
			public void onClick() {
				// 登录后继续执行之前的操作
				switch (i) {
				case 1:
					collectSql();
					break;
					
				default:
					break;
				}
				
				
			}
		};
		
		// The dialog is already showing; the listener is attached afterwards.
		dialog.SetListener(listThree);
	}

	
	@Override
	protected void onDestroy() {
		// Stops the share SDK initialised in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics service can pair them.
		MobclickAgent.onPageStart("SchoolInfomation"); 
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolInfomation");
		MobclickAgent.onPause(this);
	}
}
