/*
 * Checks the start of the app under Robolectric: the welcome screen leads to the launcher screen
 * and then to login. A wrong password must stay on the login screen with a toast, while the right
 * one opens the home screen with four pages. The home screen's score and calorie texts must match
 * what HomeActions computes for user "1" and the current month.
 */
package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.HomeActions;
import backend.State;

/** The start: Welcome → launcher screen, and logging in → home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLauncherScreen() {
		Host.start(WelcomeActivity.class, new Intent());
		Activity next = Host.next();
		assertTrue(next instanceof LauncherActivity);
		next.findViewById(R.id.tv_launcher_login).performClick();
		assertTrue(Host.next() instanceof LoginActivity);
	}

	@Test
	public void loginRefusesWrongPasswordThenGoesHome() {
		LoginActivity login = Host.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_email)).setText("demo@sandbag.test");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong1");
		login.findViewById(R.id.tv_login).performClick();
		// A wrong password starts no activity. The toast only has to be non-empty; its text is not
		// checked.
		assertNull(Host.next());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

		((EditText) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.tv_login).performClick();
		Activity home = Host.next();
		assertTrue(home instanceof SandbagActivity);
		assertEquals(4, ((android.support.v4.view.ViewPager) home.findViewById(R.id.sandbag_pager)).getAdapter().getCount());
		// The month key is the current date formatted as year and month, the same key passed to
		// both HomeActions calls below.
		String month = State.fmt("yyyyMM", new java.util.Date());
		assertEquals("" + HomeActions.avgScore("1", month), ((TextView) home.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("" + HomeActions.calories("1", month), ((TextView) home.findViewById(R.id.tv_cal)).getText().toString());
	}
}
