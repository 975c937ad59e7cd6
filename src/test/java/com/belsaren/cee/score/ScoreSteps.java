package com.belsaren.cee.score;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsaren.gk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the score screen tests: graded lists, pulls, province pickers, share popup. */
public final class ScoreSteps {

	public static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
	}

	/** The text of one cell of every data row, as the rows show it (header and footer left out). */
	public static List<String> column(Activity a, int cellId) {
		ListView lv = list(a);
		List<String> texts = new ArrayList<String>();
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			texts.add(((TextView) row.findViewById(cellId)).getText().toString());
		}
		return texts;
	}

	public static List<String> names(Activity a) {
		return column(a, R.id.ig_college);
	}

	/** Taps data row n (1 = first row). */
	public static void clickRow(Activity a, int n) {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, n);
	}

	/** Calls the screen's own pull listener as the library does at the end of a pull. */
	@SuppressWarnings("unchecked")
	public static void pull(Activity a, boolean up) {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.pull_listview);
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
			if (up) {
				l.onPullUpToRefresh(v);
			} else {
				l.onPullDownToRefresh(v);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the picker the screen started for a result, taps the province and hands the result back. */
	public static Intent pick(Activity from, Class<? extends Activity> picker, int requestCode, String province) {
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		if (!picker.getName().equals(req.intent.getComponent().getClassName()) || req.requestCode != requestCode) {
			throw new AssertionError("started " + req.intent.getComponent() + " for " + req.requestCode);
		}
		Activity p = Robolectric.buildActivity(picker, req.intent).setup().get();
		ListView lv = (ListView) p.findViewById(R.id.city_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (province.equals(((TextView) row.findViewById(R.id.based_city)).getText().toString())) {
				lv.performItemClick(row, i, i);
				break;
			}
		}
		shadowOf(from).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(p).getResultIntent();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps an entry of the drop-down menu last shown (menu_popupwin_pic). */
	public static void menu(String entry) {
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.menu_pop_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (entry.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** Opens the share popup, taps one platform button and returns the text of the share intent. */
	public static String share(Activity a, int shareButton, int platformButton) {
		a.findViewById(shareButton).performClick();
		popup().getContentView().findViewById(platformButton).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
			throw new AssertionError("not a chooser: " + chooser);
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		if (!Intent.ACTION_SEND.equals(send.getAction())) {
			throw new AssertionError("not a send: " + send);
		}
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
