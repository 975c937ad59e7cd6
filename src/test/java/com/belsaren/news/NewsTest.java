package com.belsaren.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.college.CityHome;
import com.belsaren.db.BasicString;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class NewsTest extends ScreenTest {

	/** The title shown in data row i (1-based). */
	private static String title(Activity a, int i) {
		return ((TextView) ((ViewGroup) row(a, i)).getChildAt(0)).getText().toString();
	}

	private static NewsInformation openRow(Activity a, int i) {
		tap(a, i);
		return open(NewsInformation.class, next(a));
	}

	@Test
	public void generalListsHometownNewsAndPages() throws Exception {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> count(g) == 15);
		assertEquals("北京", text(g, R.id.general_hometown));
		assertEquals("北京专科提前批征集志愿填报须知", title(g, 1));
		pull(g, true);
		waitUntil(() -> count(g) == 20);
		assertEquals("北京2013年高考报名人数约7.3万", title(g, 20));
		pull(g, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(20, count(g));
		pull(g, false);
		waitUntil(() -> count(g) == 15);
		assertEquals("北京专科提前批征集志愿填报须知", title(g, 1));
	}

	@Test
	public void hometownButtonChangesHometownAndReloads() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> count(g) == 15);
		click(g, R.id.general_home);
		pick(g, CityHome.class, 2, R.id.city_listview, "上海");
		waitUntil(() -> count(g) == 2);
		assertEquals("上海", text(g, R.id.general_hometown));
		assertEquals("上海", pref("BASED_PROVINCE2"));
		assertEquals("9", pref("BASED_CODE2"));
		assertEquals("上海高考志愿填报注意事项", title(g, 1));
	}

	@Test
	public void artIsTypeTwoOfHometownAndStudyAbroadTypeThreeOfAllProvinces() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		Art art = open(Art.class);
		waitUntil(() -> count(art) == 3);
		assertEquals("北京2014年艺术类专业统考成绩公布", title(art, 1));
		assertEquals("艺术类考生文化课复习建议", title(art, 3));

		StudyAbroad abroad = open(StudyAbroad.class);
		waitUntil(() -> count(abroad) == 5);
		assertEquals("赴英国留学本科申请时间安排", title(abroad, 1));
		assertEquals("高考成绩申请海外大学指南", title(abroad, 5));
	}

	/** A hometown without news: after a pull-down finds none, a pull-up ends with its toast. */
	@Test
	public void pullUpAfterAnEmptyReloadSaysNoMore() {
		prefs("BASED_PROVINCE2", "河北", "BASED_CODE2", "3");
		for (Class<? extends Activity> screen : Arrays.asList(General.class, Art.class)) {
			ShadowToast.reset();
			Activity a = open(screen);
			waitUntil(() -> toast() != null);
			ShadowToast.reset();
			pull(a, false);
			waitUntil(() -> toast() != null);
			ShadowToast.reset();
			pull(a, true);
			waitForToast("对不起，没有更多的数据！");
			assertEquals(0, count(a));
		}
	}

	/** The server can't be reached: a pull-down keeps the rows shown, and a first load ends its dialog. */
	@Test
	public void unreachableServerKeepsRowsAndEndsTheLoad() {
		StudyAbroad abroad = open(StudyAbroad.class);
		waitUntil(() -> count(abroad) == 5);
		serverDown();
		pull(abroad, false);
		waitForToast(BasicString.wrong_msg_string);
		assertEquals(5, count(abroad));

		ShadowToast.reset();
		open(General.class);
		waitForToast(BasicString.wrong_msg_string);
		assertFalse(dialogShowing());
	}

	/** No hometown saved yet: coming back from an article keeps the list as it was. */
	@Test
	public void returningWithoutSavedHometownKeepsTheList() {
		prefs("BASED_PROVINCE2", "", "BASED_CODE2", "");
		ActivityController<General> c = Robolectric.buildActivity(General.class).setup();
		waitUntil(() -> count(c.get()) == 15);
		c.pause().stop().restart().start().resume();
		assertFalse(dialogShowing());
		assertEquals(15, count(c.get()));
	}

	@Test
	public void rowOpensArticleWithDateSourceAndHtml() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> count(g) == 15);
		NewsInformation info = openRow(g, 2);
		assertEquals("北京2014年高考本科二批录取工作启动", text(info, R.id.info_title));
		assertEquals("日期：2014-07-18", text(info, R.id.info_date));
		assertEquals("来源：北京教育考试院", text(info, R.id.info_fromwhere));
		String html = shadowOf((WebView) info.findViewById(R.id.info_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<html><body><h3>北京2014年高考本科二批录取工作启动</h3><p>"));

		NewsInformation unknown = openRow(g, 1);
		assertEquals("来源：未知", text(unknown, R.id.info_fromwhere));
	}
}
