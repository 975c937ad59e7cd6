package com.belsaren.college;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaren.ScreenTest;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the college screens share: list rows, taps, pickers and choice dialogs. */
abstract class CollegeSteps extends ScreenTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of each data row as shown, the row's texts joined by spaces; header and footer left out. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String s = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return s;
	}

	/** Taps the first row whose texts start with start. */
	static void tap(ListView list, String start) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				int position = i + list.getHeaderViewsCount();
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + start + " in " + rows);
	}

	/** Opens the picker the screen asked for, taps a row there and hands its result back as Android does. */
	static Activity pick(Activity screen, Class<? extends Activity> picker, int listId, String row) {
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
		Activity p = open(picker, asked.intent);
		tap((ListView) p.findViewById(listId), row);
		shadowOf(screen).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	/** Opens the screen's choice dialog with the button and picks item; false (dialog closed) when it lists no such item. */
	static boolean choose(Activity screen, int buttonId, String item) {
		screen.findViewById(buttonId).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		}
		dialog.dismiss();
		return false;
	}
}
