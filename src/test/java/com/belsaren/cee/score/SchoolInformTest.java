/*
 * Tests SchoolInform, a college's details screen, reached the way a user reaches it: from the
 * first row of MainSchool. The details load asynchronously, so each check waits until the phone
 * field is filled or the loading dialog closes. The website, introduction, majors and share
 * buttons are each judged by the intent started last. Collecting depends on the login preferences:
 * without a login it opens the login dialog, with one it posts to the server and reports by toast.
 */
package com.belsaren.cee.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belsaren.ScreenTest;
import com.belsaren.cee.DialogLogin;
import com.belsaren.cee.score.school.MainSchool;
import com.belsaren.college.Major;
import com.belsaren.college.SchoolIntroduction;
import com.belsaren.db.BasicString;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SchoolInformTest extends ScreenTest {

	/** Opens 北京大学 from the first row of MainSchool, as a user reaches it. */
	private static SchoolInform openFromList() {
		// Province and hometown are both 北京 with code 1.
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1", "BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		MainSchool list = open(MainSchool.class);
		waitUntil(() -> count(list) > 0);
		// Row 1 is 北京大学, the college every check below expects.
		tap(list, 1);
		SchoolInform si = open(SchoolInform.class, next(list));
		// A filled phone field means the details have arrived.
		waitUntil(() -> text(si, R.id.si_tel).length() > 0);
		return si;
	}

	@Test
	public void showsFactsPictureAndOpensIntroductionMajorsAndWebsite() {
		SchoolInform si = openFromList();
		assertEquals("北京大学", text(si, R.id.si_name));
		assertEquals("联系方式：010-62751407", text(si, R.id.si_tel));
		assertEquals("zsb@pku.edu.cn", text(si, R.id.si_email));
		assertEquals("http://www.pku.edu.cn", text(si, R.id.si_url));
		assertEquals("地址：北京市海淀区颐和园路5号", text(si, R.id.si_address));
		// The type text joins level, category and both project tags with single spaces.
		assertEquals("大学 综合类 211工程 985工程", text(si, R.id.si_type));
		ImageView pic = (ImageView) si.findViewById(R.id.si_img);
		// the stand-in's picture is 60 x 60, the layout's logo 48 x 48
		waitUntil(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 60);

		// The website field opens a VIEW intent on its own text.
		click(si, R.id.si_url);
		Intent web = next(si);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.pku.edu.cn", web.getDataString());

		click(si, R.id.si_int);
		Intent intro = next(si);
		assertEquals(SchoolIntroduction.class.getName(), intro.getComponent().getClassName());
		assertEquals("北京大学", intro.getStringExtra("collegeName"));
		assertEquals("10001", intro.getStringExtra("collegeId"));
		// The introduction is opened with sign "1".
		assertEquals("1", intro.getStringExtra("sign"));

		click(si, R.id.si_major);
		Intent major = next(si);
		assertEquals(Major.class.getName(), major.getComponent().getClassName());
		assertEquals("10001", major.getStringExtra("collegeId"));
		// Majors receive the college id together with year 2013 and type 0.
		assertEquals("2013", major.getStringExtra("year"));
		assertEquals("0", major.getStringExtra("type"));
	}

	@Test
	public void shareSendsTheCollegeThroughTheChooser() {
		SchoolInform si = openFromList();
		click(si, R.id.si_btn_share);
		PopupWindow window = popup();
		assertTrue(window.isShowing());
		// Choosing a share target does not send directly but wraps an ACTION_SEND in a system
		// chooser.
		window.getContentView().findViewById(R.id.share_ib_qzone).performClick();
		Intent chooser = next(si);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("北京大学", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我通过") && text.contains("查找到北京大学真的很不错哟"));
		// Picking a target also closes the share popup.
		assertFalse(window.isShowing());
	}

	/** A college the server has no details for, then a collect while the server can't be reached. */
	@Test
	public void noDetailsAndUnreachableServerCloseTheLoadingDialog() {
		// Only name and id are given; id 1 has no details on the server, so the name comes from
		// the intent alone.
		SchoolInform si = open(SchoolInform.class, new Intent(context(), SchoolInform.class)
				.putExtra("collegeName", "无名大学").putExtra("collegeId", "1"));
		// Without details the loading dialog must still close.
		waitUntil(() -> !dialogShowing());
		assertEquals("无名大学", text(si, R.id.si_name));
		prefs("LOGIN_METHON", "login", "USER_ID", "3");
		// With the server down, a collect attempt must end in the general error toast and close
		// its loading dialog.
		serverDown();
		click(si, R.id.si_btn_collect);
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());
	}

	@Test
	public void collectAsksForLoginThenCollects() {
		// LOGIN_METHON "no" with an empty id counts as logged out.
		prefs("LOGIN_METHON", "no", "USER_ID", "");
		SchoolInform si = openFromList();
		click(si, R.id.si_btn_collect);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);

		// A fresh id per run ensures the server has no earlier collect for this user, so the
		// success toast appears and not the already-collected one.
		prefs("LOGIN_METHON", "login", "USER_ID", "si" + System.nanoTime());
		click(si, R.id.si_btn_collect);
		waitForToast("收藏成功！");
	}
}
