package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.cee.score.MainScore;
import com.belsaren.college.Collect;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ScreenTest {

	/** Registers a user on the stub server as Register does and returns its id. */
	private static String register(String name, String pw) throws Exception {
		String reply = new HttpData().postData("{'load':'register','username':'" + name + "','password':'" + pw + "'}",
				BasicString.baseUrl + "/user/user.aspx", context());
		return new JSONObject(reply).getJSONObject("data").getJSONObject("row0").getString("id");
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	private static Intent waitForNext(Activity a) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = next(a)) != null);
		return started[0];
	}

	@Test
	public void loginSavesUserAndOpensMain() throws Exception {
		String name = "login" + System.nanoTime();
		String id = register(name, "secret1");
		Login login = open(Login.class);
		type(login, R.id.login_user, name);
		type(login, R.id.login_pw, "secret1");
		click(login, R.id.login_btn_login);
		assertEquals(Main.class.getName(), waitForNext(login).getComponent().getClassName());
		assertEquals("登录成功！", toast());
		assertEquals(id, pref("USER_ID"));
		assertEquals(name, pref("USER_NAME"));
		assertEquals("secret1", pref("USER_PW"));
	}

	@Test
	public void loginRejectsEmptyFieldsUnknownUserAndWrongPassword() throws Exception {
		String name = "wrong" + System.nanoTime();
		register(name, "secret1");
		Login login = open(Login.class);
		click(login, R.id.login_btn_login);
		assertEquals("用户名和密码不能为空！", toast());
		type(login, R.id.login_user, name);
		click(login, R.id.login_btn_login);
		assertEquals("密码不能为空！", toast());
		type(login, R.id.login_user, "");
		type(login, R.id.login_pw, "secret1");
		click(login, R.id.login_btn_login);
		assertEquals("用户名不能为空！", toast());
		type(login, R.id.login_user, "nobody" + System.nanoTime());
		click(login, R.id.login_btn_login);
		waitForToast("该用户未注册！");
		type(login, R.id.login_user, name);
		type(login, R.id.login_pw, "secret2");
		click(login, R.id.login_btn_login);
		waitForToast("用户名或密码不对！");
		assertNull(next(login));
		assertNull(pref("USER_ID"));
	}

	@Test
	public void registerFromLoginSavesUserAndOpensMain() {
		Login login = open(Login.class);
		click(login, R.id.login_register);
		Intent intent = next(login);
		assertEquals(Register.class.getName(), intent.getComponent().getClassName());
		Register reg = open(Register.class, intent);
		String name = "new" + System.nanoTime();
		type(reg, R.id.register_username, name);
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret1");
		click(reg, R.id.register_register);
		assertEquals(Main.class.getName(), waitForNext(reg).getComponent().getClassName());
		assertEquals("注册成功！", toast());
		assertFalse(pref("USER_ID").isEmpty());
		assertEquals(name, pref("USER_NAME"));
		assertEquals("secret1", pref("USER_PW"));
	}

	@Test
	public void registerChecksFieldsAndRefusesTakenName() throws Exception {
		Register reg = open(Register.class);
		click(reg, R.id.register_register);
		assertEquals("用户名或密码不能为空！", toast());
		type(reg, R.id.register_username, "abcde");
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret1");
		click(reg, R.id.register_register);
		assertEquals("用户名长度必须要6位以上！", toast());
		String name = "taken" + System.nanoTime();
		type(reg, R.id.register_username, name);
		type(reg, R.id.register_pw1, "12345");
		type(reg, R.id.register_pw2, "12345");
		click(reg, R.id.register_register);
		assertEquals("密码长度必须要6位以上！", toast());
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret2");
		click(reg, R.id.register_register);
		assertEquals("两次密码输入不一致！", toast());
		register(name, "other1");
		type(reg, R.id.register_pw2, "secret1");
		click(reg, R.id.register_register);
		waitForToast("该用户已注册！");
		assertNull(next(reg));
		assertNull(pref("USER_ID"));
	}

	@Test
	public void dialogLoginSwitchesViewsAndResumesTheJob() throws Exception {
		String name = "dialog" + System.nanoTime();
		String id = register(name, "secret1");
		new HttpData().postData("{'load':'upcollect','user_id':'" + id + "','college_name':'北京大学','college_code':'10001',"
				+ "'hight_score':'732','aver_score':'703','year':'2013','type':'0','pro_id':'1'}",
				BasicString.baseUrl + "/collect.aspx", context());
		Collect collect = open(Collect.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogLogin);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.pcenter_rb_sell).performClick();
		assertTrue(dialog.findViewById(R.id.register_username).isShown());
		assertFalse(dialog.findViewById(R.id.login_user).isShown());
		dialog.findViewById(R.id.pcenter_rb_buy).performClick();
		assertNull(dialog.findViewById(R.id.register_username));
		assertTrue(dialog.findViewById(R.id.login_user).isShown());
		type(dialog.findViewById(R.id.my_group), R.id.login_user, name);
		type(dialog.findViewById(R.id.my_group), R.id.login_pw, "secret1");
		dialog.findViewById(R.id.login_btn_login).performClick();
		ListView list = (ListView) collect.findViewById(R.id.cc_listview);
		waitUntil(() -> list.getChildCount() == 1);
		assertFalse(dialog.isShowing());
		assertEquals(id, pref("USER_ID"));
		assertEquals(name, pref("USER_NAME"));
		assertEquals("secret1", pref("USER_PW"));
		assertEquals("login", pref("LOGIN_METHON"));
		assertEquals("北京大学", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	private static String firstMenuEntry(MainScore score) {
		score.findViewById(R.id.mail_ib_settin).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PopupWindow pw = shadowOf(score.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ListView menu = (ListView) pw.getContentView().findViewById(R.id.menu_pop_list);
		return ((TextView) menu.getChildAt(0)).getText().toString();
	}

	@Test
	public void logoutFromMainScoreSettingsClearsTheUser() {
		prefs("USER_ID", "3", "USER_NAME", "student1", "USER_PW", "secret1", "LOGIN_METHON", "login");
		MainScore score = open(MainScore.class);
		assertEquals("注销", firstMenuEntry(score));
		PopupWindow pw = shadowOf(score.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pw.getContentView().findViewById(R.id.menu_pop_list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("注销成功！", toast());
		assertNull(pref("USER_ID"));
		assertNull(pref("USER_NAME"));
		assertNull(pref("USER_PW"));
		assertEquals("no", pref("LOGIN_METHON"));
		assertEquals("登录", firstMenuEntry(score));
	}
}
