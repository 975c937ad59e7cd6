/*
 * Checks MainTab's four radio labels and its back key. Each click must switch the TabHost to the
 * matching tag and colour only the chosen label with tab01, leaving the others tab02. One back
 * press only shows a warning toast and does not finish the activity.
 */
package com.belsaren.cee.score;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.RadioButton;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;

import org.junit.Test;

public class MainTabTest extends ScreenTest {

	/**
	 * Label ids in the same order as the tab tags in the test, so index i pairs a label with its
	 * tag.
	 */
	private static final int[] LABELS = { R.id.college_line, R.id.college_school, R.id.college_specialty, R.id.college_message };

	private static void assertChosen(MainTab t, String tag, int chosen) {
		assertEquals(tag, t.getTabHost().getCurrentTabTag());
		for (int id : LABELS) {
			// The colour resource is resolved from the activity's own resources, so the check
			// works whatever the colour values are.
			int colour = t.getResources().getColor(id == chosen ? R.color.tab01 : R.color.tab02);
			assertEquals(colour, ((RadioButton) t.findViewById(id)).getCurrentTextColor());
		}
	}

	@Test
	public void radioButtonsSwitchTabsAndColourTheChosenLabel() {
		MainTab t = open(MainTab.class);
		assertChosen(t, "line", R.id.college_line);
		String[] tags = { "line", "school", "specialty", "message" };
		// The order ends on index 0 so that returning to the first tab is checked as well.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			click(t, LABELS[i]);
			assertChosen(t, tags[i], LABELS[i]);
		}
	}

	/** Only one press: a second one within two seconds ends the process. */
	@Test
	public void firstBackPressWarns() {
		MainTab t = open(MainTab.class);
		// onKeyDown is called directly with a back key-down event rather than going through the
		// back dispatcher.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序！", toast());
		assertEquals(false, t.isFinishing());
	}
}
