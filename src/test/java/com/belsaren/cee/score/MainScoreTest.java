/*
 * Exercises MainScore, the admission-score list, end to end. Saved preferences give the province
 * and hometown, and static FindVariable fields give the year. Filters, pickers, paging and the
 * settings menu each trigger a server reload. Each check waits for a row count or a first lowest
 * score that only the new query yields. Row taps and buttons are judged by the intent started
 * last.
 */
package com.belsaren.cee.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.FindVariable;
import com.belsaren.college.AdmissionLine;
import com.belsaren.college.City;
import com.belsaren.college.CityHome;
import com.belsaren.college.Collect;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainScoreTest extends ScreenTest {

	/**
	 * Lowest score shown in the first row, used to tell apart lists whose length does not change.
	 */
	private static String firstLow(MainScore s) {
		return column(s, R.id.ig_low).get(0);
	}

	/**
	 * Province 上海 has code 9 and hometown 北京 has code 1. The helper waits for the eight 上海 rows
	 * before returning, so callers start from a loaded list.
	 */
	private static MainScore openShanghai() {
		prefs("BASED_PROVINCE1", "上海", "BASED_CODE1", "9", "BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		MainScore s = open(MainScore.class);
		waitUntil(() -> names(s).size() == 8);
		return s;
	}

	/** The year and the other filters come from FindVariable, as college/Find leaves them. */
	@Test
	public void listsCollegesOfSavedProvinceForSavedHometown() {
		// The year is static, so it stays set for any later test that does not reset it.
		FindVariable.date = "2014";
		MainScore s = openShanghai();
		assertEquals("上海", text(s, R.id.score_top_tv_pro));
		assertEquals("北京", text(s, R.id.top_tv_hometown));
		assertEquals(Arrays.asList("上海交通大学", "复旦大学"), names(s).subList(0, 2));
		assertEquals("704", firstLow(s));
		tap(s, 2);
		Intent info = next(s);
		assertEquals(SchoolInform.class.getName(), info.getComponent().getClassName());
		assertEquals("复旦大学", info.getStringExtra("collegeName"));
		assertEquals("10246", info.getStringExtra("collegeId"));
		assertEquals("2014", info.getStringExtra("year"));
		assertEquals("0", info.getStringExtra("type"));
		// proId is the hometown code 1 from preferences, not the province code 9.
		assertEquals("1", info.getStringExtra("proId"));
		click(s, R.id.score_ib_find);
		assertEquals(ScoreEvaluate.class.getName(), next(s).getComponent().getClassName());
	}

	/** The year menu offers the server's years; year, 985, 211, 文/理 and batch (全部 = all) each reload. */
	@Test
	public void filtersReloadTheList() {
		prefs("BASED_PROVINCE1", "上海", "BASED_CODE1", "9");
		MainScore s = open(MainScore.class);
		s.findViewById(R.id.goods_list_ll_top_year).performClick();
		// The year popup is only checked once rows have loaded, as the year list comes from the
		// server too.
		waitUntil(() -> names(s).size() == 8 && popup().isShowing());
		menu("2014");
		assertEquals("2014", text(s, R.id.top_tv_year));
		waitUntil(() -> "704".equals(firstLow(s)));
		// Each checkbox narrows the list and a second click restores it: 985 goes from 8 to 4
		// rows, and 211 from 8 to 7 without 上海理工大学.
		click(s, R.id.sroce_cb_985);
		waitUntil(() -> names(s).size() == 4);
		click(s, R.id.sroce_cb_985);
		waitUntil(() -> names(s).size() == 8);
		click(s, R.id.sroce_cb_211);
		waitUntil(() -> names(s).size() == 7);
		assertFalse(names(s).contains("上海理工大学"));
		click(s, R.id.sroce_cb_211);
		waitUntil(() -> names(s).size() == 8);
		click(s, R.id.score_switch);
		assertEquals("文", text(s, R.id.score_switch));
		// Switching to 文 keeps eight rows but changes the first lowest score to 717.
		waitUntil(() -> names(s).size() == 8 && "717".equals(firstLow(s)));
		click(s, R.id.score_ll_pc);
		menu("本科二批");
		assertEquals("本科二批", text(s, R.id.top_tv_pc));
		waitUntil(() -> names(s).equals(Arrays.asList("上海理工大学")));
		click(s, R.id.score_ll_pc);
		menu("本科三批");
		// The third batch has no rows, so a toast appears and the list is emptied to zero rows.
		waitForToast("对不起，没有相关数据！");
		assertEquals(0, names(s).size());
		click(s, R.id.score_ll_pc);
		menu("全部");
		assertEquals("全部", text(s, R.id.top_tv_pc));
		waitUntil(() -> names(s).size() == 8);
	}

	@Test
	public void pickersReloadWithTheNewChoice() {
		MainScore s = open(MainScore.class);
		// With no saved province the first page is full at 15 rows.
		waitUntil(() -> names(s).size() == 15);
		click(s, R.id.goods_list_ll_top_pro);
		pick(s, City.class, 1, R.id.city_listview, "上海");
		assertEquals("上海", text(s, R.id.score_top_tv_pro));
		assertEquals("9", pref("BASED_CODE1"));
		// A new province refreshes both the saved code and the list; 上海 loads eight rows starting
		// at 707.
		waitUntil(() -> names(s).size() == 8 && "707".equals(firstLow(s)));
		click(s, R.id.top_ll_hometown);
		pick(s, CityHome.class, 2, R.id.city_listview, "上海");
		assertEquals("上海", text(s, R.id.top_tv_hometown));
		assertEquals("9", pref("BASED_CODE2"));
		// A new hometown changes only the scores, so the wait is on the first lowest score
		// becoming 624.
		waitUntil(() -> "624".equals(firstLow(s)));
	}

	/** 23 colleges: page 0 has 15, page 1 the last 8; after that short page no page is asked for. */
	@Test
	public void pagesUntilAShortPage() {
		MainScore s = open(MainScore.class);
		waitUntil(() -> names(s).size() == 15);
		pull(s, true);
		waitUntil(() -> names(s).size() == 23);
		assertEquals("北京工商大学", names(s).get(22));
		ShadowToast.reset();
		pull(s, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(23, names(s).size());
		pull(s, false);
		waitUntil(() -> names(s).size() == 15);
	}

	@Test
	public void settingsMenuOffersLoginAdmissionLinesAndCollections() {
		MainScore s = open(MainScore.class);
		click(s, R.id.mail_ib_settin);
		menu("登录");
		// Closing the login dialog lets the next click reach the settings button again.
		loginDialog().dismiss();
		click(s, R.id.mail_ib_settin);
		menu("录取划线");
		assertEquals(AdmissionLine.class.getName(), next(s).getComponent().getClassName());
		click(s, R.id.mail_ib_settin);
		menu("收藏的学校");
		assertEquals(Collect.class.getName(), next(s).getComponent().getClassName());
	}
}
