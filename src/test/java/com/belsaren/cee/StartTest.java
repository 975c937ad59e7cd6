/*
 * Covers the launcher and the main menu. Login fills its fields from saved preferences, also after
 * being recreated. The visitor button clears the saved user id before opening Main. Each of Main's
 * seven buttons starts its own screen, matched by position.
 */
package com.belsaren.cee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.Button;

import com.belsaren.ScreenTest;
import com.belsaren.cee.score.MainTab;
import com.belsaren.gk.R;
import com.belsaren.news.Art;
import com.belsaren.news.General;
import com.belsaren.news.StudyAbroad;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenTest {

	@Test
	public void launcherRefillsSavedUser() {
		// prefs takes key and value pairs in turn; Login reads these two keys into its fields.
		prefs("USER_NAME", "student1", "USER_PW", "secret1");
		Login login = open(Login.class);
		assertEquals("student1", text(login, R.id.login_user));
		assertEquals("secret1", text(login, R.id.login_pw));
	}

	/** Turning the device recreates the launcher; the app goes on running. */
	@Test
	public void launcherSurvivesRotation() {
		prefs("USER_NAME", "student1");
		// setup then recreate runs the full lifecycle twice, as a rotation does, and the saved
		// name must survive it.
		Login login = Robolectric.buildActivity(Login.class).setup().recreate().get();
		assertFalse(login.isFinishing());
		assertEquals("student1", text(login, R.id.login_user));
	}

	@Test
	public void visitorClearsUserIdAndOpensMain() {
		prefs("USER_ID", "7");
		Login login = open(Login.class);
		click(login, R.id.login_tourists);
		// The visitor path stores an empty id rather than removing the key, so the stored value
		// reads back as an empty string.
		assertEquals("", pref("USER_ID"));
		assertEquals(Main.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		Main main = open(Main.class);
		// The buttons are children of the first child of the content root's first child; the count
		// check guards the position-to-screen mapping in the loop.
		ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		menu = (ViewGroup) menu.getChildAt(0);
		Class<?>[] screens = { College.class, Assessment.class, Data.class, MainTab.class,
				General.class, Art.class, StudyAbroad.class };
		assertEquals(screens.length, menu.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			Button button = (Button) menu.getChildAt(i);
			button.performClick();
			assertEquals(button.getText().toString(), screens[i].getName(), next(main).getComponent().getClassName());
		}
	}
}
