/*
 * Opens the Login screen and prints the text and hint of every visible TextView. It then taps the
 * tourist login button, opens the screen Login started and prints it the same way. The output goes
 * to standard out for reading, and there are no assertions.
 */
package com.belsaren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaren.cee.Login;
import com.belsaren.cee.Main;
import com.belsaren.gk.R;

import org.junit.Test;

/**
 * Starts the app in its host: `mvn -q test -Dtest=StartApp` (the plain test run skips this class).
 * Opens the launcher with the backend stand-in up, taps 游客登录 and prints what Login and Main show.
 */
public class StartApp extends ScreenTest {

	@Test
	public void start() {
		Login login = open(Login.class);
		show("Login", login);
		click(login, R.id.login_tourists);
		// next(login) must hold the intent Login started; open fails on null.
		Main main = open(Main.class, next(login));
		show("Main", main);
	}

	private static void show(String name, Activity activity) {
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only the view's own visibility is checked, so a visible TextView inside a hidden group
		// still prints.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView t = (TextView) view;
			System.out.println("  [" + t.getText() + "]" + (t.getHint() != null ? " (" + t.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
