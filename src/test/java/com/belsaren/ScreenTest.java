/*
 * Base for the Robolectric screen tests. Before each test it starts the server that StubServer
 * runs and restores the base URL and the static FindVariable filters. It then offers helpers that
 * open activities, type, click and read what a screen shows. Screens finish their requests on
 * worker threads, so tests pair an action with waitUntil, which keeps running the main looper
 * until the result appears. The list helpers count rows through the adapter while skipping header
 * and footer views. pick, choose, menu and share drive pickers, dialogs and popups as Android
 * would, and post, register and collect set up data on the server directly.
 */
package com.belsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsaren.Variable.FindVariable;
import com.belsaren.cee.DialogLogin;
import com.belsaren.db.BasicString;
import com.belsaren.db.HttpData;
import com.belsaren.gk.R;
import com.belsaren.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: the stub server, starting screens, waiting for replies, lists, pickers, popups. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/**
	 * Read once when the class loads, before any test can change BasicString.baseUrl, so
	 * startServer can undo serverDown.
	 */
	private static final String BASE_URL = BasicString.baseUrl;

	/** Starts the server, and puts the shared search filters back as a fresh start of the app has them. */
	@Before
	public void startServer() {
		StubServer.start();
		BasicString.baseUrl = BASE_URL;
		// These are static fields, so values set by an earlier test would otherwise carry into the
		// next test in the same process.
		FindVariable.code = "1";
		FindVariable.collegeCode = "0";
		FindVariable.date = "2013";
		FindVariable.course = "全部";
		FindVariable.type = "1";
		FindVariable.td211 = "0";
		FindVariable.td985 = "0";
	}

	/**
	 * The Robolectric application, used for shared preferences and for requests.
	 */
	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a screen as Android would, resumed and visible. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(context(), cls));
	}

	/**
	 * Runs the main looper until the condition holds; replies come from worker threads. A
	 * condition that throws (a popup or row not there yet) counts as not yet, until the time is up.
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		// Fifteen seconds from the first call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything queued on the main looper before each check, such as Handler posts
			// from worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// Past the deadline the condition's own exception is rethrown, so the failure
				// shows what was missing.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				// A short pause lets worker threads make progress, which gives about fifty checks
				// a second.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// text goes first, so a missing toast (null) simply counts as not yet.
		waitUntil(() -> text.equals(toast()));
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The screen the activity asked Android to start next, or null. */
	protected static Intent next(Activity activity) {
		// Robolectric takes the intent off its queue, so a second call returns the one started
		// after it, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		// Runs what the click posted to the main thread; work on worker threads still needs
		// waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void prefs(String... keyValues) {
		android.content.SharedPreferences.Editor e = context().getSharedPreferences("userInfo", 0).edit();
		// Arguments come as key, value pairs; an odd count fails at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			e.putString(keyValues[i], keyValues[i + 1]);
		}
		// commit writes before returning, so a screen opened next reads the values.
		e.commit();
	}

	protected static String pref(String key) {
		// Returns null when the key is absent, which the logout and failed-login checks rely on.
		return context().getSharedPreferences("userInfo", 0).getString(key, null);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		// Goes through the decor view so activities and dialogs share one lookup.
		type(a.getWindow().getDecorView(), id, text);
	}

	/** The ListView of the screen's PullToRefreshListView. */
	protected static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
	}

	/** The number of data rows of the screen's pull list (header and footer left out). */
	protected static int count(Activity a) {
		// Two adapter positions belong to the library's header and footer, so an adapter count of
		// 12 means 10 data rows.
		return list(a).getAdapter().getCount() - 2;
	}

	/** The view of data row i (1 = first row) of the screen's pull list. */
	protected static View row(Activity a, int i) {
		// Builds a fresh row view from the adapter rather than reading the one on screen, so rows
		// scrolled out of view can be read too.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** The text of one cell of every data row of the screen's pull list. */
	protected static List<String> column(Activity a, int cellId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 1; i <= count(a); i++) {
			texts.add(text(row(a, i), cellId));
		}
		return texts;
	}

	/** The college names of a graded list. */
	protected static List<String> names(Activity a) {
		return column(a, R.id.ig_college);
	}

	/** The texts of each data row as shown, the row's texts joined by spaces; header and footer left out. */
	protected static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Uses the list's own header and footer counts, so plain lists without either work as
		// well.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Each TextView, including buttons and edit fields, adds its text and a space. Cells
			// 北京大学 and 732 give 北京大学 732 after the trim.
			return ((TextView) view).getText() + " ";
		}
		String s = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are visited depth first in order, so the texts follow the layout order.
				s += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return s;
	}

	/** The first text of shown row i of a plain list. */
	protected static String shown(ListView list, int i) {
		// Indexes laid-out children counted from the first visible row, and expects each row's
		// first child to be a TextView.
		return ((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	/** Taps the row at position (header included). */
	protected static void tap(ListView list, int position) {
		// Passes the position as the id too, matching adapters whose getItemId returns the
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps data row i (1 = first row) of the screen's pull list. */
	protected static void tap(Activity a, int i) {
		tap(list(a), i);
	}

	/** Taps the first row whose texts start with start. */
	protected static void tap(ListView list, String start) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				// rows leaves headers out, so the header count is added back to get the adapter
				// position.
				tap(list, i + list.getHeaderViewsCount());
				return;
			}
		}
		throw new AssertionError("no row " + start + " in " + rows);
	}

	/** Calls the screen's own pull listener as the library does at the end of a pull. */
	@SuppressWarnings("unchecked")
	protected static void pull(Activity a, boolean up) {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.pull_listview);
		try {
			// The library keeps the listener in this private field, and reflection reaches it
			// without a drag gesture. The screen must have set an OnRefreshListener2, or l is
			// null.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
			if (up) {
				l.onPullUpToRefresh(v);
			} else {
				l.onPullDownToRefresh(v);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed field in the library ends up here as a test failure.
			throw new AssertionError(e);
		}
	}

	/** Opens the picker the screen started for a result, taps a row there and hands its result back as Android does. */
	protected static Activity pick(Activity screen, Class<? extends Activity> picker, int requestCode, int listId, String row) {
		// Takes the request the screen made with startActivityForResult and checks that it names
		// the picker and the expected request code.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
		assertEquals(requestCode, asked.requestCode);
		// The picker is built from the exact intent the screen sent, extras included.
		Activity p = open(picker, asked.intent);
		tap((ListView) p.findViewById(listId), row);
		// Delivers the picker's setResult code and data to the screen's onActivityResult.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	/** Opens the screen's choice dialog with the button and picks item; false (dialog closed) when it lists no such item. */
	protected static boolean choose(Activity screen, int buttonId, String item) {
		screen.findViewById(buttonId).performClick();
		// The button must show an AlertDialog with a list of items, and items are compared by
		// their toString.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		}
		// Closed so no unused dialog stays open for the next step.
		dialog.dismiss();
		return false;
	}

	/** Presses a button of the alert dialog last shown. */
	protected static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Lets the button's handler, and anything it posts, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static DialogLogin loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogLogin);
		assertTrue(dialog.isShowing());
		return (DialogLogin) dialog;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps an entry of the drop-down menu last shown (menu_popupwin_pic). */
	protected static void menu(String entry) {
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.menu_pop_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Compares with getItem, so the adapter's items must equal the entry text.
			if (entry.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** Opens the share popup, taps one platform button and returns the text of the share intent. */
	protected static String share(Activity a, int shareButton, int platformButton) {
		click(a, shareButton);
		popup().getContentView().findViewById(platformButton).performClick();
		// The platform button must start a chooser that wraps an ACTION_SEND intent; anything else
		// fails and shows the intent.
		Intent chooser = next(a);
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
			throw new AssertionError("not a chooser: " + chooser);
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		if (!Intent.ACTION_SEND.equals(send.getAction())) {
			throw new AssertionError("not a send: " + send);
		}
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Points the app at a path the server does not serve, as when the server can't be reached. */
	protected static void serverDown() {
		// The next startServer puts the base URL back.
		BasicString.baseUrl = BASE_URL + "/down";
	}

	/** Whether the dialog last shown, such as a loading dialog, is still open. */
	protected static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog().isShowing();
	}

	protected static String post(String body, String path) {
		// Uses the app's own HttpData, so failures come back as BasicString.wrong_msg_string
		// rather than as exceptions.
		return new HttpData().postData(body, BasicString.baseUrl + path, context());
	}

	/** Registers a user on the stub server as Register does and returns its id. */
	protected static String register(String name, String pw) throws Exception {
		// name and pw go into the single-quoted body unescaped, so they must not contain quotes.
		// If the reply is the failure string, the JSON parse throws.
		String reply = post("{'load':'register','username':'" + name + "','password':'" + pw + "'}", "/user/user.aspx");
		return new JSONObject(reply).getJSONObject("data").getJSONObject("row0").getString("id");
	}

	/** Collects a college for the user on the stub server. */
	protected static void collect(String userId, String name, String code) {
		// Scores, year, type and pro_id are fixed values, and the reply is not checked.
		post("{'load':'upcollect','user_id':'" + userId + "','college_name':'" + name + "','college_code':'" + code
				+ "','hight_score':'732','aver_score':'703','year':'2013','type':'0','pro_id':'1'}", "/collect.aspx");
	}
}
