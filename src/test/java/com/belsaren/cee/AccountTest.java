/*
 * Drives the account flows end to end against the server: the login and registration forms with
 * their field checks, and the login dialog that Collect opens along with the job it resumes. It
 * also covers behaviour when the server can't be reached and logout from the MainScore settings
 * menu. Users get System.nanoTime suffixes so names registered on the server in other tests never
 * collide. Checks read the toast, the next started intent and the userInfo preferences the screens
 * write.
 */
package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.cee.score.MainScore;
import com.belsaren.college.Collect;
import com.belsaren.db.BasicString;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ScreenTest {

	private static Intent waitForNext(Activity a) {
		// A one-slot array lets the lambda store the intent. next takes the intent off the queue,
		// so it must be kept by the same call that finds it.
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
		// Success arrives from a worker thread, so the test waits for Main to start before reading
		// the toast and preferences.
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
		// Empty-field checks answer right after the click, without a request, so toast() is read
		// at once.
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
		// An unknown user and a wrong password both need the server's reply, hence waitForToast.
		waitForToast("该用户未注册！");
		type(login, R.id.login_user, name);
		type(login, R.id.login_pw, "secret2");
		click(login, R.id.login_btn_login);
		waitForToast("用户名或密码不对！");
		// After all the failures nothing was started and no user id was saved.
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
		// The id comes from the server, so only its presence is checked.
		assertFalse(pref("USER_ID").isEmpty());
		assertEquals(name, pref("USER_NAME"));
		assertEquals("secret1", pref("USER_PW"));
	}

	@Test
	public void registerChecksFieldsAndRefusesTakenName() throws Exception {
		Register reg = open(Register.class);
		click(reg, R.id.register_register);
		assertEquals("用户名或密码不能为空！", toast());
		// A five-character name with valid, matching passwords, so only the name length check can
		// fail.
		type(reg, R.id.register_username, "abcde");
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret1");
		click(reg, R.id.register_register);
		assertEquals("用户名长度必须要6位以上！", toast());
		String name = "taken" + System.nanoTime();
		type(reg, R.id.register_username, name);
		// Five-character passwords, this time with a valid name.
		type(reg, R.id.register_pw1, "12345");
		type(reg, R.id.register_pw2, "12345");
		click(reg, R.id.register_register);
		assertEquals("密码长度必须要6位以上！", toast());
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret2");
		click(reg, R.id.register_register);
		assertEquals("两次密码输入不一致！", toast());
		// Registers the name with another password just before the form submits it. The server
		// then reports the name as taken while every local check passes.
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
		collect(id, "北京大学", "10001");
		// With no user saved, Collect shows DialogLogin as soon as it opens.
		Collect collect = open(Collect.class);
		Dialog dialog = loginDialog();
		// pcenter_rb_sell switches to the register view. pcenter_rb_buy switches back, after which
		// the register fields are gone from the dialog rather than hidden.
		dialog.findViewById(R.id.pcenter_rb_sell).performClick();
		assertTrue(dialog.findViewById(R.id.register_username).isShown());
		assertFalse(dialog.findViewById(R.id.login_user).isShown());
		dialog.findViewById(R.id.pcenter_rb_buy).performClick();
		assertNull(dialog.findViewById(R.id.register_username));
		assertTrue(dialog.findViewById(R.id.login_user).isShown());
		// The login fields are looked up inside my_group.
		type(dialog.findViewById(R.id.my_group), R.id.login_user, name);
		type(dialog.findViewById(R.id.my_group), R.id.login_pw, "secret1");
		dialog.findViewById(R.id.login_btn_login).performClick();
		ListView list = (ListView) collect.findViewById(R.id.cc_listview);
		// The collected college appearing shows that the list load held up by the login ran once
		// login succeeded.
		waitUntil(() -> list.getChildCount() == 1);
		assertFalse(dialog.isShowing());
		assertEquals(id, pref("USER_ID"));
		assertEquals(name, pref("USER_NAME"));
		assertEquals("secret1", pref("USER_PW"));
		// Logging in through the dialog records the login method as login.
		assertEquals("login", pref("LOGIN_METHON"));
		assertEquals("北京大学", shown(list, 0));
	}

	/** The server can't be reached: each form shows the error and closes its loading dialog. */
	@Test
	public void unreachableServerEndsLoginAndRegisterWithItsMessage() {
		serverDown();
		Login login = open(Login.class);
		type(login, R.id.login_user, "student1");
		type(login, R.id.login_pw, "secret1");
		click(login, R.id.login_btn_login);
		waitForToast(BasicString.wrong_msg_string);
		// dialogShowing looks at the latest dialog, which is the loading dialog the request
		// opened.
		assertFalse(dialogShowing());

		// Cleared so the previous form's toast cannot satisfy the next wait.
		ShadowToast.reset();
		Register reg = open(Register.class);
		type(reg, R.id.register_username, "student1");
		type(reg, R.id.register_pw1, "secret1");
		type(reg, R.id.register_pw2, "secret1");
		click(reg, R.id.register_register);
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());

		ShadowToast.reset();
		open(Collect.class);
		DialogLogin dialog = loginDialog();
		type(dialog.findViewById(R.id.my_group), R.id.login_user, "student1");
		type(dialog.findViewById(R.id.my_group), R.id.login_pw, "secret1");
		dialog.findViewById(R.id.login_btn_login).performClick();
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());
		// The loading dialog has closed, but the login dialog stays open for another try.
		assertTrue(dialog.isShowing());
	}

	private static String firstMenuEntry(MainScore score) {
		// The settings button opens the popup menu. Its first entry reads 注销 while a user is saved
		// and 登录 after logout.
		click(score, R.id.mail_ib_settin);
		PopupWindow pw = popup();
		assertTrue(pw.isShowing());
		ListView menu = (ListView) pw.getContentView().findViewById(R.id.menu_pop_list);
		return ((TextView) menu.getChildAt(0)).getText().toString();
	}

	@Test
	public void logoutFromMainScoreSettingsClearsTheUser() {
		// These saved values stand for a logged-in user before MainScore opens.
		prefs("USER_ID", "3", "USER_NAME", "student1", "USER_PW", "secret1", "LOGIN_METHON", "login");
		MainScore score = open(MainScore.class);
		assertEquals("注销", firstMenuEntry(score));
		menu("注销");
		// Confirms the logout question.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("注销成功！", toast());
		assertNull(pref("USER_ID"));
		assertNull(pref("USER_NAME"));
		assertNull(pref("USER_PW"));
		// Logout removes the user's id, name and password and sets LOGIN_METHON to no.
		assertEquals("no", pref("LOGIN_METHON"));
		assertEquals("登录", firstMenuEntry(score));
	}
}
