/*
 * Tests MainSchool, the list of colleges in the saved province. Rows show contact details, a
 * remote picture and a 211/985 badge. The province picker and the 211 and 985 checkboxes reload
 * the list, a pull-up appends the next page, and a pull-down reloads page 0. Rows are counted from
 * 1, and a tap opens SchoolInform with the college and the saved hometown code.
 */
package com.belsaren.cee.score.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belsaren.ScreenTest;
import com.belsaren.cee.score.SchoolInform;
import com.belsaren.college.City;
import com.belsaren.gk.R;

import org.junit.Test;

public class MainSchoolTest extends ScreenTest {

	/**
	 * Returns the drawable resource a row's badge was built from, after asserting the badge is
	 * visible.
	 */
	private static int badge(Activity a, int i) {
		ImageView iv = (ImageView) row(a, i).findViewById(R.id.school_iv_211_985);
		assertEquals(View.VISIBLE, iv.getVisibility());
		return shadowOf(iv.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsCollegesOfSavedProvinceAndOpensOne() {
		// Province 北京 code 1, and hometown 上海 code 9; the hometown code comes back as proId.
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1", "BASED_PROVINCE2", "上海", "BASED_CODE2", "9");
		MainSchool ms = open(MainSchool.class);
		waitUntil(() -> count(ms) == 15);
		assertEquals("北京", text(ms, R.id.score_top_tv_pro));
		View first = row(ms, 1);
		assertEquals("北京大学", text(first, R.id.school_tv_name));
		assertEquals("010-62751407", text(first, R.id.school_tv_phone));
		assertEquals("zsb@pku.edu.cn", text(first, R.id.school_tv_email));
		assertEquals("北京市海淀区颐和园路5号", text(first, R.id.school_tv_address));
		// Category and level are joined by two spaces.
		assertEquals("综合类  大学", text(first, R.id.school_tv_type));
		ImageView pic = (ImageView) first.findViewById(R.id.school_iv_pic);
		// the stand-in's picture is 60 x 60, the layout's logo 48 x 48
		waitUntil(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 60);

		tap(ms, 1);
		Intent intent = next(ms);
		assertEquals(SchoolInform.class.getName(), intent.getComponent().getClassName());
		assertEquals("北京大学", intent.getStringExtra("collegeName"));
		assertEquals("10001", intent.getStringExtra("collegeId"));
		assertEquals("2013", intent.getStringExtra("year"));
		assertEquals("0", intent.getStringExtra("type"));
		assertEquals("9", intent.getStringExtra("proId"));
	}

	@Test
	public void provincePickerAndFiltersReloadWithBadges() {
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1");
		MainSchool ms = open(MainSchool.class);
		waitUntil(() -> count(ms) == 15);
		click(ms, R.id.goods_list_ll_top_pro);
		pick(ms, City.class, 1, R.id.city_listview, "上海");
		// Choosing 上海 stores both its name and its code 9, and reloads eight rows.
		waitUntil(() -> count(ms) == 8);
		assertEquals("上海", text(ms, R.id.score_top_tv_pro));
		assertEquals("上海", pref("BASED_PROVINCE1"));
		assertEquals("9", pref("BASED_CODE1"));
		// 复旦大学 211 and 985, 华东理工大学 211 only, 上海理工大学 neither
		assertEquals(R.drawable.score_school_985_211, badge(ms, 1));
		assertEquals(R.drawable.tip211, badge(ms, 4));
		// A college with neither tag keeps its badge slot INVISIBLE, so the row layout does not
		// shift.
		assertEquals(View.INVISIBLE, row(ms, 5).findViewById(R.id.school_iv_211_985).getVisibility());

		click(ms, R.id.sroce_cb_211);
		// With 211 checked 7 rows remain, and also checking 985 leaves 4; both filters apply
		// together.
		waitUntil(() -> count(ms) == 7);
		click(ms, R.id.sroce_cb_985);
		waitUntil(() -> count(ms) == 4);
		assertEquals("华东师范大学", text(row(ms, 4), R.id.school_tv_name));
	}

	@Test
	public void pullUpAppendsNextPageAndPullDownReloads() throws Exception {
		prefs("BASED_PROVINCE1", "北京", "BASED_CODE1", "1");
		MainSchool ms = open(MainSchool.class);
		waitUntil(() -> count(ms) == 15);
		pull(ms, true);
		// The second page holds 5 rows, appended after row 15, so rows 16 to 20 are new and row 1
		// is unchanged.
		waitUntil(() -> count(ms) == 20);
		assertEquals("北京大学", text(row(ms, 1), R.id.school_tv_name));
		assertEquals("北京外国语大学", text(row(ms, 16), R.id.school_tv_name));
		assertEquals("华北电力大学", text(row(ms, 20), R.id.school_tv_name));
		pull(ms, false);
		waitUntil(() -> count(ms) == 15);
		assertEquals("北京大学", text(row(ms, 1), R.id.school_tv_name));
	}
}
