package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.AssessmentVariable;
import com.belsaren.cee.score.ScoreSteps;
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

	private static final String SHOWN = "北京航空航天大学、对外经济贸易大学、中央财经大学";

	@Before
	public void defaults() {
		AssessmentVariable.date = "2012";
		AssessmentVariable.course = "全部";
		AssessmentVariable.type = "1";
		AssessmentVariable.val = "0";
	}

	/** Taps a button that opens a choice dialog and picks the item with that label. */
	private static void choose(Assessment a, int button, String item) {
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++) {
			if (item.equals(d.getListView().getItemAtPosition(i).toString())) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	@Test
	public void assessmentListsCollegesWithinReach() {
		Assessment a = open(Assessment.class);
		click(a, R.id.aa_btn_province);
		ScoreSteps.pick(a, City.class, 1, "上海");
		click(a, R.id.aa_homeProvince);
		ScoreSteps.pick(a, CityHome.class, 2, "上海");
		assertEquals("上海", ((Button) a.findViewById(R.id.aa_btn_province)).getText().toString());
		assertEquals("上海", ((TextView) a.findViewById(R.id.aa_hometown)).getText().toString());
		assertEquals("9", pref("BASED_CODE1"));
		assertEquals("9", pref("BASED_CODE2"));
		// The years come from the server: the dialog offers them once they have arrived.
		waitUntil(() -> {
			a.findViewById(R.id.aa_btn_year).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			d.dismiss();
			return d.getListView().getCount() > 0;
		});
		choose(a, R.id.aa_btn_year, "2013");
		choose(a, R.id.aa_btn_subject, "理科");
		choose(a, R.id.aa_btn_pic, "全部");
		assertEquals("2013", ((Button) a.findViewById(R.id.aa_btn_year)).getText().toString());
		((EditText) a.findViewById(R.id.aa_score)).setText("650");
		click(a, R.id.aa_btn_find);
		Intent next = next(a);
		assertEquals(AssessmentGrade.class.getName(), next.getComponent().getClassName());

		AssessmentGrade g = open(AssessmentGrade.class, next);
		waitUntil(() -> ScoreSteps.names(g).size() == 8);
		assertEquals(Arrays.asList("上海交通大学", "复旦大学", "同济大学"), ScoreSteps.names(g).subList(0, 3));
		assertEquals("466", ScoreSteps.column(g, R.id.ig_low).get(7));
		ScoreSteps.clickRow(g, 2);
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
		assertEquals("请输入高考分数！", toast());
		assertNull(next(a));
	}

	/** 全部 goes out as batch 0 (every batch); pages stop after a short one; pull-down reloads page 0. */
	@Test
	public void gradePagesUntilAShortPage() {
		AssessmentVariable.date = "2013";
		AssessmentVariable.val = "650";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> ScoreSteps.names(g).size() == 15);
		assertEquals("北京航空航天大学", ScoreSteps.names(g).get(0));
		ScoreSteps.pull(g, true);
		waitUntil(() -> ScoreSteps.names(g).size() == 19);
		assertTrue(ScoreSteps.names(g).contains("首都师范大学"));
		ShadowToast.reset();
		ScoreSteps.pull(g, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(19, ScoreSteps.names(g).size());
		ScoreSteps.pull(g, false);
		waitUntil(() -> ScoreSteps.names(g).size() == 15);
	}

	@Test
	public void gradeSharesScoreAndFirstThreeColleges() {
		AssessmentVariable.date = "2013";
		AssessmentVariable.val = "650";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> ScoreSteps.names(g).size() == 15);
		String start = "我考了650分，通过高考帮帮查找到我能上" + SHOWN + "这些大学等";
		assertTrue(ScoreSteps.share(g, R.id.ag_share, R.id.share_ib_qzone).startsWith(start));
		assertTrue(ScoreSteps.share(g, R.id.ag_share, R.id.share_ib_wechat).startsWith(start + "等，你能上那些学校?赶快查一查！"));
		assertTrue(ScoreSteps.share(g, R.id.ag_share, R.id.share_ib_tencentwb).startsWith(start + "等，你能上那些学校?赶快查一查！（来自高考帮帮）"));
	}

	/** A batch label is sent as it is; with fewer than three colleges only those are joined. */
	@Test
	public void gradeShareJoinsFewerThanThreeNames() {
		AssessmentVariable.date = "2013";
		AssessmentVariable.val = "650";
		AssessmentVariable.course = "第二批";
		AssessmentGrade g = open(AssessmentGrade.class);
		waitUntil(() -> ScoreSteps.names(g).size() == 2);
		assertTrue(ScoreSteps.share(g, R.id.ag_share, R.id.share_ib_qzone)
				.startsWith("我考了650分，通过高考帮帮查找到我能上首都师范大学、北京工商大学这些大学等"));
	}
}
