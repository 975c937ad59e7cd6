package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.FindVariable;
import com.belsaren.db.BasicString;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

public class SchoolInformationTest extends ScreenTest {

	/** A college the server has no details for, then a server that can't be reached. */
	@Test
	public void noDetailsAndUnreachableServerCloseTheLoadingDialog() {
		Intent intent = new Intent(context(), SchoolInformation.class).putExtra("collegeName", "无名大学")
				.putExtra("collegeId", "1");
		SchoolInformation si = open(SchoolInformation.class, intent);
		waitUntil(() -> !dialogShowing());
		assertEquals("无名大学", text(si, R.id.si_name));
		serverDown();
		open(SchoolInformation.class, intent);
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());
	}

	@Test
	public void rowOpensDetailsWithPictureAndShare() {
		prefs("BASED_CODE1", "1", "BASED_CODE2", "1");
		FindVariable.course = "第一批";
		FindVariable.date = "2014";
		FindVariable.collegeCode = "10003";
		CollegeGrade grade = open(CollegeGrade.class);
		ListView list = list(grade);
		waitUntil(() -> rows(list).size() == 1);
		tap(list, "清华大学");
		Intent intent = next(grade);
		assertEquals(SchoolInformation.class.getName(), intent.getComponent().getClassName());
		SchoolInformation si = open(SchoolInformation.class, intent);
		assertEquals("清华大学", text(si, R.id.si_name));
		assertEquals("721", text(si, R.id.si_hight));
		waitUntil(() -> text(si, R.id.si_tel).length() > 0);
		assertEquals("联系方式：010-62770334", text(si, R.id.si_tel));
		assertEquals("zsb@tsinghua.edu.cn", text(si, R.id.si_email));
		assertEquals("http://www.tsinghua.edu.cn", text(si, R.id.si_url));
		assertEquals("地址：北京市海淀区双清路30号", text(si, R.id.si_address));
		assertEquals("大学 理工类 211工程 985工程", text(si, R.id.si_type));
		waitUntil(() -> ((ImageView) si.findViewById(R.id.si_img)).getDrawable() != null);

		String text = share(si, R.id.si_btn_share, R.id.share_ib_qzone);
		assertTrue(text, text.startsWith("我通过") && text.contains("查找到清华大学真的很不错哟..你也来下载一个吧!(来自"));
	}

	@Test
	public void introductionShowsTheCollegeDescription() {
		SchoolInformation si = open(SchoolInformation.class, fromGrade());
		click(si, R.id.si_int);
		Intent intent = next(si);
		assertEquals("1", intent.getStringExtra("sign"));
		SchoolIntroduction intro = open(SchoolIntroduction.class, intent);
		assertEquals("北京大学", text(intro, R.id.int_name));
		assertTrue(page(intro).contains("<b>北京大学</b>位于北京市"));
	}

	@Test
	public void majorsListScoresAndOpenAMajorsDescription() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		SchoolInformation si = open(SchoolInformation.class, fromGrade());
		click(si, R.id.si_major);
		Major major = open(Major.class, next(si));
		assertEquals("北京大学", text(major, R.id.major_tv_title));
		ListView list = (ListView) major.findViewById(R.id.cm_listview);
		waitUntil(() -> rows(list).size() > 0);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), rows.get(0).matches("\\S+ \\d+ (\\d+|--) \\d+ --"));
		String name = rows.get(0).split(" ")[0];
		tap(list, name);
		Intent intent = next(major);
		assertEquals("2", intent.getStringExtra("sign"));
		SchoolIntroduction intro = open(SchoolIntroduction.class, intent);
		assertEquals(name, text(intro, R.id.int_name));
		assertTrue(page(intro).contains("培养目标"));
	}

	/** The extras a CollegeGrade row of 北京大学 sends (2014, 第一批). */
	private static Intent fromGrade() {
		Intent intent = new Intent(context(), SchoolInformation.class);
		intent.putExtra("collegeName", "北京大学");
		intent.putExtra("collegeId", "10001");
		intent.putExtra("year", "2014");
		intent.putExtra("type", "第一批");
		intent.putExtra("hight", "716");
		intent.putExtra("aver", "695");
		intent.putExtra("proId", "1");
		return intent;
	}

	/** The html the screen loaded into its WebView, once the reply came. */
	private static String page(SchoolIntroduction intro) {
		ShadowWebView web = shadowOf((WebView) intro.findViewById(R.id.wb));
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}
}
