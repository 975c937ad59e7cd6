package com.belsaren.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.college.CityHome;
import com.belsaren.gk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class NewsTest extends ScreenTest {

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
	}

	private static int rows(Activity a) {
		return list(a).getAdapter().getCount() - 2;
	}

	/** The title shown in data row i (1-based). */
	private static String title(Activity a, int i) {
		ViewGroup v = (ViewGroup) list(a).getAdapter().getView(i, null, list(a));
		return ((TextView) v.getChildAt(0)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pull-down (false) or pull-up (true), through the listener the screen gave the list. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, boolean up) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_listview);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		if (up) {
			l.onPullUpToRefresh(ptr);
		} else {
			l.onPullDownToRefresh(ptr);
		}
	}

	private static NewsInformation openRow(Activity a, int i) {
		ListView lv = list(a);
		View v = lv.getAdapter().getView(i, null, lv);
		lv.performItemClick(v, i, i);
		return open(NewsInformation.class, next(a));
	}

	@Test
	public void generalListsHometownNewsAndPages() throws Exception {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> rows(g) == 15);
		assertEquals("北京", text(g, R.id.general_hometown));
		assertEquals("北京专科提前批征集志愿填报须知", title(g, 1));
		pull(g, true);
		waitUntil(() -> rows(g) == 20);
		assertEquals("北京2013年高考报名人数约7.3万", title(g, 20));
		pull(g, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(20, rows(g));
		pull(g, false);
		waitUntil(() -> rows(g) == 15);
		assertEquals("北京专科提前批征集志愿填报须知", title(g, 1));
	}

	@Test
	public void hometownButtonChangesHometownAndReloads() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> rows(g) == 15);
		click(g, R.id.general_home);
		Intent pick = next(g);
		CityHome city = open(CityHome.class, pick);
		ListView cities = (ListView) city.findViewById(R.id.city_listview);
		int i = 0;
		while (!"上海".equals(((TextView) cities.getAdapter().getView(i, null, cities).findViewById(R.id.based_city)).getText())) {
			i++;
		}
		cities.performItemClick(cities.getAdapter().getView(i, null, cities), i, i);
		ShadowActivity picked = shadowOf(city);
		shadowOf(g).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
		waitUntil(() -> rows(g) == 2);
		assertEquals("上海", text(g, R.id.general_hometown));
		assertEquals("上海", pref("BASED_PROVINCE2"));
		assertEquals("9", pref("BASED_CODE2"));
		assertEquals("上海高考志愿填报注意事项", title(g, 1));
	}

	@Test
	public void artIsTypeTwoOfHometownAndStudyAbroadTypeThreeOfAllProvinces() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		Art art = open(Art.class);
		waitUntil(() -> rows(art) == 3);
		assertEquals("北京2014年艺术类专业统考成绩公布", title(art, 1));
		assertEquals("艺术类考生文化课复习建议", title(art, 3));

		StudyAbroad abroad = open(StudyAbroad.class);
		waitUntil(() -> rows(abroad) == 5);
		assertEquals("赴英国留学本科申请时间安排", title(abroad, 1));
		assertEquals("高考成绩申请海外大学指南", title(abroad, 5));
	}

	@Test
	public void rowOpensArticleWithDateSourceAndHtml() {
		prefs("BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		General g = open(General.class);
		waitUntil(() -> rows(g) == 15);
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
