/*
 * Tests ScoreEvaluate, which lists colleges a score can reach. A first entry panel takes the score
 * and then hides, and a second field allows re-entry. Filters, year, province and paging reload
 * the list for the same score. The share buttons build texts from the score and the first three
 * rows. Each step is checked by waiting for the row count, names or lowest scores that only the
 * new query produces.
 */
package com.belsaren.cee.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belsaren.ScreenTest;
import com.belsaren.college.City;
import com.belsaren.gk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ScoreEvaluateTest extends ScreenTest {

	/**
	 * Toasts are cleared before each entry so the assertion that follows sees only the toast this
	 * entry caused.
	 */
	private static void enter(ScoreEvaluate e, int field, int button, String score) {
		ShadowToast.reset();
		type(e, field, score);
		click(e, button);
	}

	/**
	 * 650 yields a full first page of 15 rows.
	 */
	private static ScoreEvaluate evaluate650() {
		ScoreEvaluate e = open(ScoreEvaluate.class);
		enter(e, R.id.evalua_first_et_score, R.id.evalua_first_bt_sure, "650");
		waitUntil(() -> names(e).size() == 15);
		return e;
	}

	@Test
	public void scoreListsCollegesWithinReach() {
		ScoreEvaluate e = evaluate650();
		// A valid score hides the first entry panel and copies the score into the second field.
		assertEquals(View.GONE, e.findViewById(R.id.evalua_first_ll_score).getVisibility());
		assertEquals("650", text(e, R.id.evalua_et_score));
		assertEquals(Arrays.asList("北京航空航天大学", "对外经济贸易大学"), names(e).subList(0, 2));
		assertEquals("645", column(e, R.id.ig_low).get(0));
		tap(e, 1);
		Intent info = next(e);
		assertEquals(SchoolInform.class.getName(), info.getComponent().getClassName());
		assertEquals("北京航空航天大学", info.getStringExtra("collegeName"));
		assertEquals("10006", info.getStringExtra("collegeId"));
		assertEquals("1", info.getStringExtra("proId"));
	}

	/** Fewer than three characters are refused in both fields; three of anything are sent. */
	@Test
	public void scoreNeedsThreeCharacters() {
		ScoreEvaluate e = open(ScoreEvaluate.class);
		// "99" has two characters and is refused in the first panel, which stays visible.
		enter(e, R.id.evalua_first_et_score, R.id.evalua_first_bt_sure, "99");
		assertEquals("请输入你的高考分数", toast());
		assertEquals(View.VISIBLE, e.findViewById(R.id.evalua_first_ll_score).getVisibility());
		enter(e, R.id.evalua_et_score, R.id.evalua_bt_sure, "99");
		assertEquals("请输入你的高考分数", toast());
		// "abc" passes the length check and is sent; the server finds nothing, so the no-record
		// toast appears and the list stays empty.
		enter(e, R.id.evalua_et_score, R.id.evalua_bt_sure, "abc");
		waitForToast("对不起，没有相关记录！");
		assertEquals(View.VISIBLE, e.findViewById(R.id.evalua_first_ll_score).getVisibility());
		assertEquals(0, names(e).size());
	}

	/** 文/理, batch, year and province each reload for the same score. */
	@Test
	public void filtersReloadTheList() {
		ScoreEvaluate e = evaluate650();
		click(e, R.id.score_switch);
		// Switching 文/理 changes the first row to 中央财经大学.
		waitUntil(() -> "中央财经大学".equals(names(e).get(0)));
		click(e, R.id.score_ll_pc);
		menu("本科二批");
		assertEquals("本科二批", text(e, R.id.top_tv_pc));
		// The second batch leaves two rows, with lowest scores 534 and 527; the year 2014 then
		// raises them to 548 and 541.
		waitUntil(() -> column(e, R.id.ig_low).equals(Arrays.asList("534", "527")));
		click(e, R.id.goods_list_ll_top_year);
		waitUntil(() -> popup().isShowing());
		menu("2014");
		assertEquals("2014", text(e, R.id.top_tv_year));
		waitUntil(() -> column(e, R.id.ig_low).equals(Arrays.asList("548", "541")));
		click(e, R.id.goods_list_ll_top_pro);
		pick(e, City.class, 1, R.id.city_listview, "上海");
		assertEquals("上海", text(e, R.id.score_top_tv_pro));
		// Province 上海 leaves a single college.
		waitUntil(() -> names(e).equals(Arrays.asList("上海理工大学")));
	}

	/** 19 colleges: the pull-up appends the last 4, then asks for nothing more. */
	@Test
	public void pagesUntilAShortPage() {
		ScoreEvaluate e = evaluate650();
		pull(e, true);
		waitUntil(() -> names(e).size() == 19);
		ShadowToast.reset();
		pull(e, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(19, names(e).size());
		pull(e, false);
		waitUntil(() -> names(e).size() == 15);
	}

	@Test
	public void sharesScoreAndFirstThreeColleges() {
		ScoreEvaluate e = open(ScoreEvaluate.class);
		click(e, R.id.ag_share);
		// Before any score is entered there are no rows to name, so sharing only shows a toast.
		assertEquals("没有可以分享的信息！", toast());
		enter(e, R.id.evalua_first_et_score, R.id.evalua_first_bt_sure, "650");
		waitUntil(() -> names(e).size() == 15);
		// After the pull-ups the shown rows still start the same; the last page was empty.
		pull(e, true);
		waitUntil(() -> names(e).size() == 19);
		ShadowToast.reset();
		pull(e, true);
		waitForToast("对不起，没有更多的数据！");
		// The same three names as on the first page, as the checks below rely on.
		String names = "北京航空航天大学、对外经济贸易大学、中央财经大学";
		String qzone = share(e, R.id.ag_share, R.id.share_ib_qzone);
		assertTrue(qzone, qzone.startsWith("650分，通过") && qzone.contains("查找到我估计能上" + names + "等大学\n"));
		String wechat = share(e, R.id.ag_share, R.id.share_ib_wechat);
		// The WeChat text ends with a link, hence the "http" right after the question.
		assertTrue(wechat, wechat.startsWith("650分，通过") && wechat.contains("查找到我估计能上" + names + "等大学，你能上那些学校?赶快查一查！http"));
		String tencent = share(e, R.id.ag_share, R.id.share_ib_tencentwb);
		// The Tencent text uses a different wording: it starts with 我考了, doubles 等, and ends with
		// a source suffix.
		assertTrue(tencent, tencent.startsWith("我考了650分，通过")
				&& tencent.contains("查找到我能上" + names + "这些大学等等，你能上那些学校?赶快查一查！（来自"));
	}
}
