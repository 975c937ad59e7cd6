package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.FindVariable;
import com.belsaren.gk.R;

import org.junit.Test;

import java.util.List;

public class CollegeGradeTest extends ScreenTest {

	@Test
	public void filtersChosenInFindReachTheList() {
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1", "BASED_PROVINCE2", "北京", "BASED_CODE2", "1");
		Find find = open(Find.class);
		click(find, R.id.find_btn_province);
		pick(find, City.class, 1, R.id.city_listview, "上海");
		click(find, R.id.find_btn_home);
		pick(find, CityHome.class, 2, R.id.city_listview, "上海");
		assertTrue(choose(find, R.id.find_btn_985, "985工程"));
		waitUntil(() -> choose(find, R.id.find_btn_year, "2014"));
		assertTrue(choose(find, R.id.find_btn_subject, "文科"));
		assertTrue(choose(find, R.id.find_btn_pic, "第一批"));
		click(find, R.id.find_btn_find);
		ListView list = grade(find);
		waitUntil(() -> rows(list).size() > 0);
		List<String> rows = rows(list);
		assertEquals(4, rows.size());
		assertEquals("上海交通大学 700 657 670 139", rows.get(0));
		assertEquals("华东师范大学 648 611 617 93", rows.get(3));

		click(find, R.id.find_btn_school);
		pick(find, School.class, 3, R.id.school_listview, "上海交通大学");
		click(find, R.id.find_btn_find);
		ListView one = grade(find);
		waitUntil(() -> rows(one).size() > 0);
		assertEquals(1, rows(one).size());
		assertEquals("上海交通大学 700 657 670 139", rows(one).get(0));

		// Opened again, Find shows its defaults, and 查询 sends them rather than the choices above.
		Find again = open(Find.class);
		assertEquals("2012", text(again, R.id.find_btn_year));
		assertEquals("全部", text(again, R.id.find_btn_985));
		click(again, R.id.find_btn_find);
		ListView shown = grade(again);
		waitUntil(() -> rows(shown).size() > 0);
		assertEquals(8, rows(shown).size());
		assertEquals("复旦大学 635 611 618 144", rows(shown).get(0));
	}

	@Test
	public void pullUpAppendsUntilAShortPageAndPullDownReloads() throws Exception {
		prefs("BASED_CODE1", "1", "BASED_CODE2", "1");
		FindVariable.course = "第一批";
		FindVariable.date = "2014";
		CollegeGrade grade = open(CollegeGrade.class);
		ListView list = list(grade);
		waitUntil(() -> rows(list).size() == 15);
		String first = rows(list).get(0);
		pull(grade, true);
		waitUntil(() -> rows(list).size() == 18);
		pull(grade, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(18, rows(list).size());
		pull(grade, false);
		waitUntil(() -> rows(list).size() == 15);
		assertEquals(first, rows(list).get(0));
	}

	/** Opens the CollegeGrade that Find started and gives its list. */
	private static ListView grade(Find find) {
		return list(open(CollegeGrade.class, next(find)));
	}
}
