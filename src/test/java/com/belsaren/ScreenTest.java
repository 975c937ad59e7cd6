package com.belsaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belsaren.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: the stub server, starting screens, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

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

	/** Runs the main looper until the condition holds; replies come from worker threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The screen the activity asked Android to start next, or null. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void prefs(String... keyValues) {
		android.content.SharedPreferences.Editor e = context().getSharedPreferences("userInfo", 0).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			e.putString(keyValues[i], keyValues[i + 1]);
		}
		e.commit();
	}

	protected static String pref(String key) {
		return context().getSharedPreferences("userInfo", 0).getString(key, null);
	}
}
