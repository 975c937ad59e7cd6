/*
 * Checks AdmissionLine, the admission lines for the saved hometown. It opens on 2014 with eight
 * lines. Choosing 2013 reloads the lines, and choosing 江苏 as hometown saves it with code 10 and
 * reloads again.
 */
package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;

import org.junit.Test;

public class AdmissionLineTest extends ScreenTest {

	@Test
	public void linesOfTheHometownFollowYearAndHometown() {
		prefs("BASED_PROVINCE2", "上海", "BASED_CODE2", "9");
		AdmissionLine line = open(AdmissionLine.class);
		assertEquals("上海", text(line, R.id.admis_hometown));
		ListView list = (ListView) line.findViewById(R.id.ca_listview);
		waitUntil(() -> rows(list).size() > 0);
		// The year shown by default is 2014, once the lines have loaded.
		assertEquals("2014", text(line, R.id.college_admissionline_text));
		assertEquals(8, rows(list).size());
		assertTrue(rows(list).toString(), rows(list).contains("本科一批 文科 518"));

		// The choice is retried inside waitUntil, as the year options come from the server and may
		// not be there at first.
		waitUntil(() -> choose(line, R.id.line_choose_ll_year, "2013"));
		assertEquals("2013", text(line, R.id.college_admissionline_text));
		waitUntil(() -> rows(list).contains("本科一批 文科 503"));

		click(line, R.id.admis_btn_home);
		pick(line, CityHome.class, 2, R.id.city_listview, "江苏");
		assertEquals("江苏", text(line, R.id.admis_hometown));
		assertEquals("江苏", pref("BASED_PROVINCE2"));
		// Choosing 江苏 stores code 10 for the hometown.
		assertEquals("10", pref("BASED_CODE2"));
		waitUntil(() -> rows(list).contains("本科一批 文科 535"));
		assertEquals(8, rows(list).size());
	}
}
