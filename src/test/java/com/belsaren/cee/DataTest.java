/*
 * Checks that Data shows its not-yet-open notice on start and that its back button finishes the
 * activity.
 */
package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;

import org.junit.Test;

public class DataTest extends ScreenTest {

	@Test
	public void showsNoticeAndBackCloses() {
		Data data = open(Data.class);
		assertEquals("该页面暂时未开放，请耐心等待！", toast());
		click(data, R.id.data_back);
		assertTrue(data.isFinishing());
	}
}
