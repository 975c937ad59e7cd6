/*
 * Tests SpecialtyMain, the catalogue of majors, and ProfessionInform, the description it opens.
 * Rows show the name, the discipline and a category column. Paging stops after a short page, and a
 * pull-down reloads page 0. A tap passes the major's name and id under the collegeName and
 * collegeId keys, and the description screen fills its text view once the server answers.
 */
package com.belsaren.cee.score.school;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;

import org.junit.Test;

public class SpecialtyMainTest extends ScreenTest {

	/** The texts of data row i (1-based): name, type column, category column. */
	private static String line(Activity a, int i) {
		View v = row(a, i);
		return text(v, R.id.pro_tv_name) + "|" + text(v, R.id.pro_tv_type) + "|" + text(v, R.id.pro_tv_wh);
	}

	@Test
	public void catalogueRowOpensItsDescription() {
		SpecialtyMain sm = open(SpecialtyMain.class);
		waitUntil(() -> count(sm) == 15);
		// Row 3 is 金融学, with 经济学 as discipline and 金融学类 as category.
		assertEquals("金融学|经济学|金融学类", line(sm, 3));
		tap(sm, 3);
		Intent intent = next(sm);
		assertEquals(ProfessionInform.class.getName(), intent.getComponent().getClassName());
		assertEquals("金融学", intent.getStringExtra("collegeName"));
		// The major's id travels under the collegeId key, as "3".
		assertEquals("3", intent.getStringExtra("collegeId"));

		ProfessionInform pi = open(ProfessionInform.class, intent);
		TextView wb = (TextView) pi.findViewById(R.id.wb);
		waitUntil(() -> wb.getText().length() > 0);
		assertEquals("金融学", text(pi, R.id.int_name));
		assertEquals("培养目标：掌握金融理论与金融市场业务。\n主干课程：货币银行学、国际金融、投资学、公司金融。"
				+ "\n就业方向：银行、证券、保险、基金公司。", wb.getText().toString());
	}

	@Test
	public void pagingAndCategoryColumn() throws Exception {
		SpecialtyMain sm = open(SpecialtyMain.class);
		waitUntil(() -> count(sm) == 15);
		pull(sm, true);
		// The second page adds 6 rows, 21 in all; the next pull-up finds nothing and leaves the
		// count at 21.
		waitUntil(() -> count(sm) == 21);
		assertEquals("哲学|哲学|哲学类", line(sm, 1));
		assertEquals("软件工程|工学|计算机类", line(sm, 16));
		// 特设专业 and 基本专业 show the basic class; other categories show themselves
		assertEquals("物联网工程|工学|计算机类", line(sm, 17));
		// 侦查学 is in another category, so the column shows the category itself.
		assertEquals("侦查学|法学|国家控制布点专业", line(sm, 21));
		pull(sm, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(21, count(sm));
		pull(sm, false);
		waitUntil(() -> count(sm) == 15);
	}
}
