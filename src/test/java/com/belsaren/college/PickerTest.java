package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.belsaren.ScreenTest;
import com.belsaren.Variable.FindVariable;
import com.belsaren.gk.R;

import org.junit.Test;

import java.util.List;

public class PickerTest extends ScreenTest {

	@Test
	public void cityReturnsProvinceToFind() {
		prefs("BASED_PROVINCE1", "", "BASED_CODE1", "");
		Find find = open(Find.class);
		assertEquals("北京", text(find, R.id.find_btn_province));
		click(find, R.id.find_btn_province);
		Activity city = pick(find, City.class, 1, R.id.city_listview, "上海");
		List<String> rows = rows((ListView) city.findViewById(R.id.city_listview));
		assertEquals(32, rows.size());
		assertEquals("全国", rows.get(0));
		assertEquals("北京", rows.get(1));
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals("上海", text(find, R.id.find_btn_province));
		assertEquals("上海", pref("BASED_PROVINCE1"));
		assertEquals("9", pref("BASED_CODE1"));
	}

	@Test
	public void cityHomeReturnsHometownToFind() {
		prefs("BASED_PROVINCE2", "", "BASED_CODE2", "");
		Find find = open(Find.class);
		assertEquals("北京", text(find, R.id.find_hometown));
		click(find, R.id.find_btn_home);
		Activity home = pick(find, CityHome.class, 2, R.id.city_listview, "江苏");
		List<String> rows = rows((ListView) home.findViewById(R.id.city_listview));
		assertEquals(31, rows.size());
		assertEquals("北京", rows.get(0));
		assertEquals(2, shadowOf(home).getResultCode());
		assertEquals("江苏", text(find, R.id.find_hometown));
		assertEquals("江苏", pref("BASED_PROVINCE2"));
		assertEquals("10", pref("BASED_CODE2"));
	}

	@Test
	public void schoolListsUniversitiesOfFindsProvince() {
		// A new process: Find shows the saved province while the shared filters hold their defaults.
		prefs("BASED_PROVINCE1", "上海", "BASED_CODE1", "9");
		Find find = open(Find.class);
		click(find, R.id.find_btn_school);
		Activity school = pick(find, School.class, 3, R.id.school_listview, "复旦大学");
		List<String> rows = rows((ListView) school.findViewById(R.id.school_listview));
		assertEquals("全部学校", rows.get(0));
		assertEquals(9, rows.size());
		assertTrue(rows.contains("上海交通大学"));
		assertEquals(3, shadowOf(school).getResultCode());
		assertEquals("复旦大学", text(find, R.id.find_btn_school));
		assertEquals("10246", FindVariable.collegeCode);
	}

	@Test
	public void schoolFollows211And985AndChangesResetTheCollege() {
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1");
		Find find = open(Find.class);
		assertTrue(choose(find, R.id.find_btn_211, "211工程"));
		click(find, R.id.find_btn_school);
		Activity school = pick(find, School.class, 3, R.id.school_listview, "北京交通大学");
		assertEquals(19, rows((ListView) school.findViewById(R.id.school_listview)).size());
		assertTrue(choose(find, R.id.find_btn_985, "985工程"));
		assertEquals("全部学校", text(find, R.id.find_btn_school));
		assertEquals("0", FindVariable.collegeCode);
		click(find, R.id.find_btn_school);
		school = pick(find, School.class, 3, R.id.school_listview, "清华大学");
		List<String> rows = rows((ListView) school.findViewById(R.id.school_listview));
		assertEquals(8, rows.size());
		assertTrue(!rows.contains("北京交通大学"));
		assertEquals("清华大学", text(find, R.id.find_btn_school));
		assertTrue(choose(find, R.id.find_btn_211, "全部"));
		assertEquals("全部学校", text(find, R.id.find_btn_school));
		assertEquals("0", FindVariable.collegeCode);
		click(find, R.id.find_btn_school);
		pick(find, School.class, 3, R.id.school_listview, "清华大学");
		click(find, R.id.find_btn_province);
		assertEquals("全部学校", text(find, R.id.find_btn_school));
		assertEquals("0", FindVariable.collegeCode);
	}
}
