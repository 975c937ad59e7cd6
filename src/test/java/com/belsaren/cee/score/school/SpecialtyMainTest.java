package com.belsaren.cee.score.school;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaren.ScreenTest;
import com.belsaren.gk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;

public class SpecialtyMainTest extends ScreenTest {

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
	}

	private static int rows(Activity a) {
		return list(a).getAdapter().getCount() - 2;
	}

	/** The texts of data row i (1-based): name, type column, category column. */
	private static String row(Activity a, int i) {
		View v = list(a).getAdapter().getView(i, null, list(a));
		return text(v, R.id.pro_tv_name) + "|" + text(v, R.id.pro_tv_type) + "|" + text(v, R.id.pro_tv_wh);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pull-down (false) or pull-up (true), through the listener the screen gave the list. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, boolean up) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_listview);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		if (up) {
			l.onPullUpToRefresh(ptr);
		} else {
			l.onPullDownToRefresh(ptr);
		}
	}

	@Test
	public void catalogueRowOpensItsDescription() {
		SpecialtyMain sm = open(SpecialtyMain.class);
		waitUntil(() -> rows(sm) == 15);
		assertEquals("金融学|经济学|金融学类", row(sm, 3));
		ListView lv = list(sm);
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		Intent intent = next(sm);
		assertEquals(ProfessionInform.class.getName(), intent.getComponent().getClassName());
		assertEquals("金融学", intent.getStringExtra("collegeName"));
		assertEquals("3", intent.getStringExtra("collegeId"));

		ProfessionInform pi = open(ProfessionInform.class, intent);
		TextView wb = (TextView) pi.findViewById(R.id.wb);
		waitUntil(() -> wb.getText().length() > 0);
		assertEquals("金融学", ((TextView) pi.findViewById(R.id.int_name)).getText().toString());
		assertEquals("培养目标：掌握金融理论与金融市场业务。\n主干课程：货币银行学、国际金融、投资学、公司金融。"
				+ "\n就业方向：银行、证券、保险、基金公司。", wb.getText().toString());
	}

	@Test
	public void pagingAndCategoryColumn() throws Exception {
		SpecialtyMain sm = open(SpecialtyMain.class);
		waitUntil(() -> rows(sm) == 15);
		pull(sm, true);
		waitUntil(() -> rows(sm) == 21);
		assertEquals("哲学|哲学|哲学类", row(sm, 1));
		assertEquals("软件工程|工学|计算机类", row(sm, 16));
		// 特设专业 and 基本专业 show the basic class; other categories show themselves
		assertEquals("物联网工程|工学|计算机类", row(sm, 17));
		assertEquals("侦查学|法学|国家控制布点专业", row(sm, 21));
		pull(sm, true);
		waitForToast("对不起，没有更多的数据！");
		assertEquals(21, rows(sm));
		pull(sm, false);
		waitUntil(() -> rows(sm) == 15);
	}
}
