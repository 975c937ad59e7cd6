/*
 * Drives the Assessment query screen and its AssessmentGrade result list through the ScreenTest
 * helpers. Pickers and choice dialogs fill in the query, and the find button passes it on by
 * intent. The grade list then pages through server rows and builds the share texts. The query also
 * lives in static AssessmentVariable fields, which AssessmentGrade reads when it is opened without
 * an intent. So each test starts from the defaults set before it and overrides only what it needs.
 * Rows arrive asynchronously, so every check on them first waits for the expected count.
 */
package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.AssessmentVariable;
import com.belsaren.college.City;
import com.belsaren.college.CityHome;
import com.belsaren.college.SchoolInformation;
import com.belsaren.gk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AssessmentTest extends ScreenTest {

	/**
	 * The first three names of the 2013 list for a score of 650, joined with the list separator
	 * the share texts use.
	 */
	private static final String SHOWN = "北京航空航天大学、对外经济贸易大学、中央财经大学";

	@Before
	public void defaults() {
		// These fields are static and outlive a test, so resetting them here keeps one test's
		// year, batch or score from reaching the next.
		AssessmentVariable.date = "2012";
		AssessmentVariable.course = "全部";
		AssessmentVariable.type = "1";
		AssessmentVariable.val = "0";
	}

	@Test
	public void assessmentListsCollegesWithinReach() {
		Assessment a = open(Assessment.class);
		click(a, R.id.aa_btn_province);
		pick(a, City.class, 1, R.id.city_listview, "上海");
		click(a, R.id.aa_homeProvince);
		pick(a, CityHome.class, 2, R.id.city_listview, "上海");
		assertEquals("上海", text(a, R.id.aa_btn_province));
		assertEquals("上海", text(a, R.id.aa_hometown));
		// Both pickers store the chosen province's code in preferences; 上海 is stored as 9 for the
		// province and for the hometown.
		assertEquals("9", pref("BASED_CODE1"));
		assertEquals("9", pref("BASED_CODE2"));
		// The years come from the server: the dialog offers them once they have arrived.
		waitUntil(() -> {
			a.findViewById(R.id.aa_btn_year).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Each attempt dismisses its dialog before counting, so the next click opens a fresh
			// one instead of stacking another.
			d.dismiss();
			return d.getListView().getCount() > 0;
		});
		// choose reports whether the option was there to pick, which is why each call is asserted.
		assertTrue(choose(a, R.id.aa_btn_year, "2013"));
		assertTrue(choose(a, R.id.aa_btn_subject, "理科"));
		assertTrue(choose(a, R.id.aa_btn_pic, "全部"));
		assertEquals("2013", text(a, R.id.aa_btn_year));
		type(a, R.id.aa_score, "650");
		click(a, R.id.aa_btn_find);
		Intent next = next(a);
		assertEquals(AssessmentGrade.class.getName(), next.getComponent().getClassName());

		AssessmentGrade g = open(AssessmentGrade.class, next);
		waitUntil(() -> names(g).size() == 8);
		assertEquals(Arrays.asList("上海交通大学", "复旦大学", "同济大学"), names(g).subList(0, 3));
		// Index 7 is the eighth and last row of the 上海 list for 650.
		assertEquals("466", column(g, R.id.ig_low).get(7));
		// tap counts rows from 1: row 2 is names index 1, 复旦大学, whose name and id the details
		// intent carries.
		tap(g, 2);
		Intent info = next(g);
		assertEquals(SchoolInformation.class.getName(), info.getComponent().getClassName());
		assertEquals("复旦大学", info.getStringExtra("collegeName"));
		assertEquals("10246", info.getStringExtra("collegeId"));
		assertEquals("2013", info.getStringExtra("year"));
		assertEquals("0", info.getStringExtra("type"));
	}

	@Test
	public void findWithoutScoreAsksForIt() {
		Assessment a = open(Assessment.class);
		click(a, R.id.aa_btn_find);
		// With an empty score field only the toast appears and no screen is started, so next
		// yields null.
		assertEquals("请输入高考分数！", toast());
		assertNull(next(a));
	}

	/** 全部 goes out as batch 0 (every batch); pages stop after a short one; pull-down reloads page 0. */
	@Test
	public void gradePagesUntilAShortPage() {
		AssessmentVariable.date = "2013";
		// AssessmentGrade is opened without an intent here, so it takes its query from these
		// static fields.
		AssessmentVariable.val = "650";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> names(g).size() == 15);
		assertEquals("北京航空航天大学", names(g).get(0));
		pull(g, true);
		waitUntil(() -> names(g).size() == 19);
		assertTrue(names(g).contains("首都师范大学"));
		// Clearing earlier toasts lets waitForToast match only the one the following pull-up
		// causes.
		ShadowToast.reset();
		pull(g, true);
		waitForToast("对不起，没有更多的数据！");
		// The empty page leaves the 19 rows as they were.
		assertEquals(19, names(g).size());
		// A pull-down asks for page 0 again, so the list drops back to the first 15 rows.
		pull(g, false);
		waitUntil(() -> names(g).size() == 15);
	}

	/** The texts name the first three rows shown, also after pull-ups. */
	@Test
	public void gradeSharesScoreAndFirstThreeColleges() {
		AssessmentVariable.date = "2013";
		AssessmentVariable.val = "650";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> names(g).size() == 15);
		pull(g, true);
		waitUntil(() -> names(g).size() == 19);
		// Each share text starts with the score and names the three colleges shown first.
		String start = "我考了650分，通过", found = "查找到我能上" + SHOWN + "这些大学等";
		String qzone = share(g, R.id.ag_share, R.id.share_ib_qzone);
		assertTrue(qzone, qzone.startsWith(start) && qzone.contains(found + "\n"));
		String wechat = share(g, R.id.ag_share, R.id.share_ib_wechat);
		// The WeChat text repeats 等 before its question and carries no source suffix, unlike the
		// Tencent text.
		assertTrue(wechat, wechat.startsWith(start) && wechat.contains(found + "等，你能上那些学校?赶快查一查！") && !wechat.contains("（来自"));
		String tencent = share(g, R.id.ag_share, R.id.share_ib_tencentwb);
		assertTrue(tencent, tencent.startsWith(start) && tencent.contains(found + "等，你能上那些学校?赶快查一查！（来自"));
		ShadowToast.reset();
		pull(g, true);
		waitForToast("对不起，没有更多的数据！");
		// Even after the empty last page, the text still names the first three rows.
		assertTrue(share(g, R.id.ag_share, R.id.share_ib_qzone).contains(found + "\n"));
	}

	/** A batch label is sent as it is; with fewer than three colleges only those are joined. */
	@Test
	public void gradeShareJoinsFewerThanThreeNames() {
		AssessmentVariable.date = "2013";
		AssessmentVariable.val = "650";
		// A batch label is sent unchanged, and for 2013 at 650 the server answers with only two
		// colleges.
		AssessmentVariable.course = "第二批";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> names(g).size() == 2);
		assertTrue(share(g, R.id.ag_share, R.id.share_ib_qzone)
				.contains("查找到我能上首都师范大学、北京工商大学这些大学等\n"));
	}
}
