/*
 * Shows one college's detail page and lets the user add it to their collection or share it.
 * onCreate reads the college fields from the launching Intent and shows the score fields at once.
 * It then starts a background request for the details, whose reply fills the contact and type text
 * and starts a second thread for the picture. Background threads never touch views: each posts its
 * result to the handler, using code 1 for details, 2 for the picture and 3 for the collect reply.
 * The progress dialog is shared by the loading and collecting steps and is dismissed from the
 * handler.
 */
package com.belsaren.cee.score;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.umeng.analytics.MobclickAgent;
import com.belsaren.cee.DialogLogin;
import com.belsaren.college.Major;
import com.belsaren.college.SchoolIntroduction;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.db.HttpWeather;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

import org.json.JSONObject;

public class SchoolInform extends Activity {
	private String userId;
	private LinearLayout llBack;
	private LinearLayout llCollect;
	private LinearLayout llInform;// 进入招生简章页面
	private LinearLayout llMajor;// 进入招生专业页面
	private RoundImageView rivPic;
	private String collegeId;
	private String collegeName;
	/**
	 * hight, aver, type, year and code come from the Intent unchanged. They are shown, passed on
	 * to Major, or sent with the collect request.
	 */
	private String hight;
	private String aver;
	private String type;
	private String year;
	private String code;
	/**
	 * Url is the website text from the details reply. It stays null until case 1 sets it, so the
	 * link click does nothing before then.
	 */
	private String Url;
	private String apkUrl;
	private String picUrl;
	/**
	 * picBt is written by the getPic thread before it posts message 2, so case 2 reads bytes that
	 * are already in place.
	 */
	private byte[] picBt;
	private String Tel;
	private String Email;
	private String Address;
	/**
	 * Type is display text built from the reply, unlike type, which is the Intent extra sent to
	 * Major and to the collect request.
	 */
	private String Type;
	private TextView tvName;
	private TextView tvHight;
	private TextView tvAver;
	private TextView tvType;
	private TextView tvTel;
	private TextView tvEmail;
	private TextView tvUrl;
	private TextView tvAddress;
	private ListView lv;
	private Button btnShare;
	/**
	 * Set by loadingFace and dismissed by handler cases 1 and 3. A newer loadingFace call replaces
	 * the reference, so only the latest dialog is dismissed.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Built on the first showPopWindom call and reused on later calls.
	 */
	private PopupWindow window = null;
	private SharedPreferences sp;
	private Boolean favoritBl = true;

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// "{}", "" and "-1" are treated as no data: fields keep their layout text and only
				// the dialog is dismissed.
				String returnVar = msg.obj.toString();
				if (!returnVar.equals("{}") && !returnVar.equals("")
						&& !returnVar.equals("-1")) {
					try {
						JSONObject tObject = new JSONObject(returnVar);
						// getString returns the text of row0, whether it holds a nested object or
						// a string, and that text is parsed again to reach the college record.
						String temp = tObject.getString("row0");
						tObject = new JSONObject(temp);
						picUrl = tObject.getString("pic");
						// picUrl is assigned just above because the getPic thread reads that
						// field when it runs.
						getPic();
						Tel = "联系方式：" + tObject.getString("tel");
						tvTel.setText(Tel);
						Email = tObject.getString("email");
						tvEmail.setText(Email);
						Url = tObject.getString("website");
						tvUrl.setText(Url);
						Address = "地址：" + tObject.getString("address");
						tvAddress.setText(Address);
						// For example, type "A", category "B", is211 "1" and is985 "0" give "A B"
						// followed only by the 211 suffix.
						Type = tObject.getString("type") + " "
								+ tObject.getString("category");
						if (tObject.getString("is211").equals("1")) {
							Type += " 211工程";
						}
						if (tObject.getString("is985").equals("1")) {
							Type += " 985工程";
						}
						tvType.setText(Type);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(SchoolInform.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					}
				}
				// Dismissed also when there is no data or the reply can't be read.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 2:
				// If the bytes are not a decodable image, decodeByteArray returns null and the
				// view keeps its current image.
				int len = picBt.length;
				if (len > 0) {
					try {
						Bitmap img = BitmapFactory.decodeByteArray(picBt, 0,
								len);
						if (img != null) {
							rivPic.setImageBitmap(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				// 解析数据
				String returnStr = msg.obj.toString();
				try {
					JSONObject tObject = new JSONObject(returnStr);
					String status = tObject.getString("status");
					// status must be integer text. Otherwise the parse throws and is caught below,
					// which shows the server error. Status 0 means already collected, 1 means collected
					// unless the reply is empty, and any other value means failure.
					int returnInt = Integer.parseInt(status);
					// This compares the raw reply with the known error text. It is reached only
					// after the reply has parsed as JSON with an integer status.
					if (msg.obj.equals(BasicString.wrong_sign_string)) {
						// 出现未知错误
						Toast.makeText(SchoolInform.this,
								BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					} else if (returnInt == 0) {
						Toast.makeText(SchoolInform.this, "已经收藏！",
								Toast.LENGTH_LONG).show();
					} else if (returnInt == 1) {
						if (!returnStr.equals("{}") && !returnStr.equals("")
								&& !returnStr.equals("-1")) {
							Toast.makeText(SchoolInform.this, "收藏成功！",
									Toast.LENGTH_LONG).show();
						} else {
							if (!returnStr.equals("{}")
									&& !returnStr.equals("")
									&& !returnStr.equals("-1")) {
								Toast.makeText(SchoolInform.this, "收藏失败！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SchoolInform.this, "收藏失败！",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						if (!returnStr.equals("{}") && !returnStr.equals("")
								&& !returnStr.equals("-1")) {
							Toast.makeText(SchoolInform.this, "收藏失败！",
									Toast.LENGTH_LONG).show();
						} else {
							if (!returnStr.equals("{}")
									&& !returnStr.equals("")
									&& !returnStr.equals("-1")) {
								Toast.makeText(SchoolInform.this, "收藏失败！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SchoolInform.this, "收藏失败！",
										Toast.LENGTH_LONG).show();
							}
						}
					}
					// Unlike case 1, the field is not cleared here, so a later dismiss call would
					// target the same dialog.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Not JSON, such as the error text when the server can't be reached.
					Toast.makeText(SchoolInform.this, BasicString.wrong_msg_string, Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shool_inform);
		// Both libraries are set up before any page tracking or sharing. stopSDK in onDestroy
		// pairs with initSDK here.
		MobclickAgent.updateOnlineConfig(this);
		ShareSDK.initSDK(this);

		// "userInfo" holds APKURL, LOGIN_METHON and USER_ID.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The saved APKURL is the link used in every share message. The literal is used when
		// nothing has been saved.
		apkUrl = sp.getString("APKURL",
				"http://shouji.360tpcdn.com/140526/842acc4f9482592313029af54459f234/com.belsaren.gk_2.apk");
		Intent intent = getIntent();
		collegeName = intent.getStringExtra("collegeName");
		collegeId = intent.getStringExtra("collegeId");
		hight = intent.getStringExtra("hight");
		aver = intent.getStringExtra("aver");
		type = intent.getStringExtra("type");
		year = intent.getStringExtra("year");
		code = intent.getStringExtra("proId");
		// The request starts before the views are looked up below. This works because the reply is
		// handled on the main thread, which cannot run the handler until onCreate returns.
		getData();
		llBack = (LinearLayout) findViewById(R.id.score_top_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llCollect = (LinearLayout) findViewById(R.id.si_btn_collect);
		llCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the stored value "login" counts as logged in. Otherwise the login dialog
				// opens with code 1, which runs collectSql again after login.
				if (sp.getString("LOGIN_METHON", "no").equals("login")) {
					// 用户已经登陆
					collectSql();
				} else {
					// 用户还没有登陆
					goLogin(1);
				}
			}
		});
		llInform = (LinearLayout) findViewById(R.id.si_int);
		llInform.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SchoolInform.this, SchoolIntroduction.class);
				intent.putExtra("collegeName", collegeName);
				intent.putExtra("collegeId", collegeId);
				// The name and id let SchoolIntroduction load the same college, together with a
				// fixed sign value.
				intent.putExtra("sign", "1");
				startActivity(intent);
			}
		});
		llMajor = (LinearLayout) findViewById(R.id.si_major);
		llMajor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("collegeName", collegeName);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("year", year);
				intent.putExtra("type", type);
				intent.setClass(SchoolInform.this, Major.class);
				startActivity(intent);
			}
		});
		rivPic = (RoundImageView) findViewById(R.id.si_img);
		tvName = (TextView) findViewById(R.id.si_name);
		tvName.setText(collegeName);
		tvHight = (TextView) findViewById(R.id.si_hight);
		tvHight.setText(hight);
		tvAver = (TextView) findViewById(R.id.si_aver);
		tvAver.setText(aver);
		tvType = (TextView) findViewById(R.id.si_type);
		tvTel = (TextView) findViewById(R.id.si_tel);
		tvEmail = (TextView) findViewById(R.id.si_email);
		tvUrl = (TextView) findViewById(R.id.si_url);
		tvAddress = (TextView) findViewById(R.id.si_address);
		btnShare = (Button) findViewById(R.id.si_btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopWindom();
			}
		});
		tvUrl.setClickable(true);
		tvUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The length check skips null and very short values. Failures to open a viewer,
				// such as no app handling the address, are ignored.
				if (Url != null && Url.length() > 2) {
					try {
						Uri uri = Uri.parse(Url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (Exception e) {
					}

				}

			}
		});
	}

	/**
	 * Inflates the share layout, gives each button the shared touch animation, and maps each share
	 * button to one platform name. Every button, Cancel included, dismisses the popup. The popup
	 * is shown at the bottom of the root view.
	 */
	protected void showPopWindom() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow = inflater.inflate(R.layout.share_windom, null);

		Button btnCancel = (Button) popupWindow
				.findViewById(R.id.share_bt_cancel);
		btnCancel.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareQzone = (ImageButton) popupWindow
				.findViewById(R.id.share_ib_qzone);
		shareQzone.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareTenwb = (ImageButton) popupWindow
				.findViewById(R.id.share_ib_tencentwb);
		shareTenwb.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		ImageButton shareWx = (ImageButton) popupWindow
				.findViewById(R.id.share_ib_wechat);
		shareWx.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);

		shareQzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQzone("QZone");
				window.dismiss();
			}
		});

		shareWx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWechatMoments("WechatMoments");
				window.dismiss();
			}
		});
		shareTenwb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToTencentWeibo("TencentWeibo");
				window.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		// The window is focusable, and a background drawable is set. Both are needed for touches
		// outside the popup to close it.
		if (window == null) {
			window = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			// 设置允许在外点击消失
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		// 设置菜单显示的位置
		window.showAtLocation((View) findViewById(R.id.si), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Shares the college name as the title, with apkUrl as both title link and page link. The
	 * named platform is chosen and OnekeyShare.show is called on this activity with the custom
	 * content callback.
	 */
	protected void shareToQzone(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.app_logn, getString(R.string.app_name));
		oks.setTitle(collegeName);
		oks.setTitleUrl(apkUrl);

		oks.setSite(getString(R.string.app_name));
		oks.setText("我通过高考帮帮查找到" + collegeName + "真的很不错哟..你也来下载一个吧!(来自高考帮帮)");

		oks.setUrl(apkUrl);
		oks.setVenueName("高考帮帮");
		oks.setPlatform(platform);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}

	/**
	 * Unlike the other two share methods, this one disables SSO during authorization, is not
	 * silent, and appends apkUrl to the text. It sets no notification, site or content callback.
	 */
	protected void shareToWechatMoments(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(collegeName);
		oks.setTitleUrl(apkUrl);
		oks.setText("我通过高考帮帮查找到" + collegeName + "真的很不错哟..你也来下一个吧!" + apkUrl);
		oks.setUrl(apkUrl);

		oks.setVenueName("高考帮帮");
		oks.setSilent(false);
		oks.setPlatform(platform);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Same as shareToQzone, but the text ends with a fixed download address.
	 */
	protected void shareToTencentWeibo(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.app_logn, getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setTitle(collegeName);
		oks.setTitleUrl(apkUrl);
		oks.setText("我通过高考帮帮查找到" + collegeName
				+ "真的很不错哟..你也来下载一个吧!(来自高考帮帮)http://zhushou.360.cn/detail/index/soft_id/1560923");
		oks.setUrl(apkUrl);
		oks.setVenueName(getString(R.string.app_name));
		oks.setPlatform(platform);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}

	/**
	 * Shows the collecting dialog and posts the collect request on a background thread. The server
	 * reply, or its error text, comes back as message 3.
	 */
	protected void collectSql() {
		loadingFace("正在收藏...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				userId = sp.getString("USER_ID", "");
				// The user id is read inside the thread and is empty if missing. A null Intent
				// extra is concatenated as the text "null".
				String param = "{'load':'upcollect','user_id':'" + userId
						+ "','college_name':'" + collegeName
						+ "','college_code':'" + collegeId + "','hight_score':'"
						+ hight + "','aver_score':'" + aver + "','year':'"
						+ year + "','type':'" + type + "','pro_id':'" + code
						+ "'}";
				String url = BasicString.baseUrl + "/collect.aspx";
				HttpData wd = new HttpData();
				String result = wd.postData(param, url, SchoolInform.this);
				Message message = handler.obtainMessage(3);
				message.obj = result;
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * 加载页面
	 */
	private void loadingFace(String str) {
		// A new dialog is made on each call and shown at once. Callers must run on the main
		// thread.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		loadingFace("正在加载数据...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only the college id is sent, and the reply is handled as message 1.
				String param = "{'load':'introdece','collegeid':'" + collegeId
						+ "'}";
				String url = BasicString.baseUrl + "/activity/activity.aspx";
				HttpData wd = new HttpData();
				String result = wd.postData(param, url, SchoolInform.this);
				Message message = handler.obtainMessage(1);
				message.obj = result;
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * 获得图片资源
	 */
	private void getPic() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpWeather wd1 = new HttpWeather();
				// This call blocks, so it runs off the main thread. The field is set before the
				// message is posted.
				picBt = wd1.connServerResultPic(picUrl);
				Message message = handler.obtainMessage(2);
				// Case 2 reads picBt and ignores obj.
				message.obj = "";
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * 登陆
	 */
	private void goLogin(final int i) {
		// Opens the login dialog and, after login, runs the action chosen by i. Code 1 retries
		// collecting, and any other code does nothing.
		final DialogLogin dialog = new DialogLogin(SchoolInform.this,
				R.style.LoginDialog);
		dialog.show();
		DialogLogin.ListenerLoginThree listThree = new DialogLogin.ListenerLoginThree() {

			@Override
			public void onClick() {
				switch (i) {
				case 1:
					collectSql();
					break;
				default:
					break;
				}
			}
		};
		dialog.SetListener(listThree);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart("SchoolInfomation"); // 统计页面
		MobclickAgent.onResume(this); // 基础指标统计，不能遗漏
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolInfomation");
		MobclickAgent.onPause(this);
	}

}
