/*
 * Tests collecting colleges against the live server. From either details screen, collecting while
 * logged out goes through the login dialog first. That dialog then registers or logs in, stores
 * the user and collects in one go, and a second collect reports the college as already collected.
 * Collect lists a user's colleges, and a row's dialog either opens the details or deletes the
 * entry on the server. The list also covers the server being unreachable and the user having no
 * collections.
 */
package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belsaren.ScreenTest;
import com.belsaren.cee.DialogLogin;
import com.belsaren.cee.score.SchoolInform;
import com.belsaren.db.BasicString;
import com.belsaren.gk.R;

import org.junit.Test;

public class CollectTest extends ScreenTest {

	/** The extras CollegeGrade sends for a row. */
	private static Intent details(Class<? extends Activity> cls) {
		return new Intent(context(), cls).putExtra("collegeName", "北京大学").putExtra("collegeId", "10001")
				.putExtra("year", "2013").putExtra("type", "0").putExtra("hight", "732")
				.putExtra("aver", "703").putExtra("proId", "1");
	}

	@Test
	public void collectFromSchoolInformationRegistersThroughTheDialogFirst() {
		SchoolInformation si = open(SchoolInformation.class, details(SchoolInformation.class));
		click(si, R.id.si_btn_collect);
		DialogLogin dialog = loginDialog();
		// Switches the dialog to its registration form; the fields are looked up inside my_group.
		dialog.findViewById(R.id.pcenter_rb_sell).performClick();
		// A unique name per run keeps registration from clashing with users from earlier runs.
		String name = "collect" + System.nanoTime();
		View form = dialog.findViewById(R.id.my_group);
		type(form, R.id.register_username, name);
		type(form, R.id.register_pw1, "secret1");
		type(form, R.id.register_pw2, "secret1");
		dialog.findViewById(R.id.register_register).performClick();
		waitForToast("收藏成功！");
		assertFalse(dialog.isShowing());
		assertEquals(name, pref("USER_NAME"));
		// Success stores the new user and marks the login method as "login", so the second click
		// collects directly.
		assertEquals("login", pref("LOGIN_METHON"));
		click(si, R.id.si_btn_collect);
		waitForToast("已经收藏！");
		// The server's own collection list for the stored user must now hold id 10001.
		assertTrue(post("{'load':'getcollect','user_id':'" + pref("USER_ID") + "'}", "/collect.aspx").contains("10001"));
	}

	@Test
	public void collectFromSchoolInformLogsInThroughTheDialogFirst() throws Exception {
		String name = "inform" + System.nanoTime();
		// The user is registered beforehand, and its returned id must match the one the login
		// stores.
		String id = register(name, "secret1");
		SchoolInform si = open(SchoolInform.class, details(SchoolInform.class));
		click(si, R.id.si_btn_collect);
		DialogLogin dialog = loginDialog();
		type(dialog.findViewById(R.id.my_group), R.id.login_user, name);
		type(dialog.findViewById(R.id.my_group), R.id.login_pw, "secret1");
		dialog.findViewById(R.id.login_btn_login).performClick();
		waitForToast("收藏成功！");
		assertFalse(dialog.isShowing());
		assertEquals(id, pref("USER_ID"));
		assertEquals("login", pref("LOGIN_METHON"));
		click(si, R.id.si_btn_collect);
		waitForToast("已经收藏！");
	}

	@Test
	public void collectListsDeletesAndOpensDetails() throws Exception {
		String id = register("list" + System.nanoTime(), "secret1");
		// Two colleges are collected on the server before Collect opens, so the list shows exactly
		// these two in that order.
		collect(id, "北京大学", "10001");
		collect(id, "中国人民大学", "10002");
		prefs("USER_ID", id, "LOGIN_METHON", "login");
		Collect collect = open(Collect.class);
		ListView list = (ListView) collect.findViewById(R.id.cc_listview);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("北京大学", shown(list, 0));
		assertEquals("中国人民大学", shown(list, 1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The neutral button of the row dialog opens the details, carrying the year, scores and
		// province the collect stored.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent intent = next(collect);
		assertEquals(SchoolInform.class.getName(), intent.getComponent().getClassName());
		assertEquals("中国人民大学", intent.getStringExtra("collegeName"));
		assertEquals("10002", intent.getStringExtra("collegeId"));
		assertEquals("2013", intent.getStringExtra("year"));
		assertEquals("0", intent.getStringExtra("type"));
		assertEquals("732", intent.getStringExtra("hight"));
		assertEquals("703", intent.getStringExtra("aver"));
		assertEquals("1", intent.getStringExtra("proId"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The positive button deletes the entry; after the toast, one row remains and the server
		// keeps only 10002.
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast("删除成功！");
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("中国人民大学", shown(list, 0));
		String left = post("{'load':'getcollect','user_id':'" + id + "'}", "/collect.aspx");
		assertFalse(left.contains("10001"));
		assertTrue(left.contains("10002"));
	}

	@Test
	public void unreachableServerEndsTheListLoad() {
		prefs("USER_ID", "3", "LOGIN_METHON", "login");
		serverDown();
		// With the server down the list load must end in the error toast and close its loading
		// dialog.
		open(Collect.class);
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());
	}

	@Test
	public void collectTellsAUserWithNoneCollected() throws Exception {
		// A user registered fresh has no collections, so the list stays empty and a toast reports
		// it.
		prefs("USER_ID", register("none" + System.nanoTime(), "secret1"), "LOGIN_METHON", "login");
		Collect collect = open(Collect.class);
		waitForToast("对不起，你未收藏任何信息！");
		assertEquals(0, ((ListView) collect.findViewById(R.id.cc_listview)).getCount());
	}
}
