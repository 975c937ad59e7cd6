/*
 * Checks that each radio button of College switches its TabHost to the matching tab tag, starting
 * on "find" and coming back to it last.
 */
package com.belsaren.cee;

import static org.junit.Assert.assertEquals;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;

import org.junit.Test;

public class CollegeTabsTest extends ScreenTest {

	@Test
	public void radioButtonsSwitchTheTabs() {
		College college = open(College.class);
		assertEquals("find", college.getTabHost().getCurrentTabTag());
		click(college, R.id.college_admissionLine);
		assertEquals("admissionline", college.getTabHost().getCurrentTabTag());
		click(college, R.id.college_collect);
		assertEquals("collect", college.getTabHost().getCurrentTabTag());
		click(college, R.id.college_find);
		assertEquals("find", college.getTabHost().getCurrentTabTag());
	}
}
