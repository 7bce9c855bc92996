/*
 * Drives the account screens under Robolectric. Each test starts activities through Host, types
 * into fields and clicks, then checks toasts, the next activity and the records in State. click
 * calls Host.settle() after each press, while type does not. Backend.reset() runs before every
 * test, and the tests rely on the preset demo account with password abc123. Stored passwords are
 * compared as md5.MD5 of the typed text.
 */
package com.allaren.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.allaren.function.comFunction;
import com.allaren.wheelview.md5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Account jobs: register, third-party login, remembered login, logout, forgotten password, language; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void fresh() {
		Backend.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	/** The record the stand-in holds for an account. */
	private static Map<String, Object> user(String account) {
		// A linear scan over all stored users by userLoginId, returning null when no record
		// matches.
		for (Map<String, Object> u : State.users.values())
			if (account.equals(u.get("userLoginId")))
				return u;
		return null;
	}

	private static void pickOk(int viewId, Activity a, int value) {
		// Relies on the click having opened the number dialog. ShadowDialog.getLatestDialog
		// returns the most recent dialog, which must hold numberPicker1 and ll_ok.
		click(a, viewId);
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(value);
		d.findViewById(R.id.ll_ok).performClick();
	}

	@Test
	public void registerThroughFourScreensGoesHome() throws Exception {
		click(Host.start(LauncherActivity.class, new Intent()), R.id.tv_launcher_register);
		Activity one = Host.next();
		type(one, R.id.et_email, "new5@sandbag.test");
		click(one, R.id.bt_get_code);
		// The verification code is read from State.codes after bt_get_code, so the test never has
		// to find it on screen.
		type(one, R.id.et_code, State.codes.get("new5@sandbag.test"));
		type(one, R.id.et_password, "abc123");
		type(one, R.id.et_ypassword, "abc123");
		click(one, R.id.tv_login);
		Activity two = Host.next();
		click(two, R.id.civ_avatar);
		Host.pickImage(two);
		type(two, R.id.et_nickName, "Boxer5");
		click(two, R.id.bt_next);
		Activity three = Host.next();
		pickOk(R.id.tv_sandbagweight, three, 30);
		// et_year is not focusable, so the year can only be set through the date dialog that a
		// click on it opens.
		assertFalse(three.findViewById(R.id.et_year).isFocusable());
		click(three, R.id.et_year);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so the month passed here is one less than the month
		// digits in the stored birthdate, which is in ddMMyyyy order.
		date.updateDate(1990, 1, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		click(three, R.id.bt_next);
		Activity four = Host.next();
		click(four, R.id.bt_jianzhi);
		click(four, R.id.bt_ok);
		assertTrue(Host.next() instanceof SandbagActivity);
		Map<String, Object> u = user("new5@sandbag.test");
		assertEquals("03021990", u.get("birthdate"));
		assertEquals("30", u.get("sandbagWeight"));
		assertEquals("1", u.get("exerciseStyle"));
		assertEquals(md5.MD5("abc123"), u.get("password"));
		// A non-empty headPhotoUrl shows that the avatar picked on screen two reached the account
		// record.
		assertTrue(String.valueOf(u.get("headPhotoUrl")).length() > 0);
	}

	@Test
	public void registerRefusesTakenAccountWrongCodeAndMismatchedPasswords() {
		Activity one = Host.start(RegOneActivity.class, new Intent());
		type(one, R.id.et_email, "demo@sandbag.test");
		click(one, R.id.bt_get_code);
		// A taken account gets the tv_is_registered toast, and no code is issued for it.
		assertEquals(one.getString(R.string.tv_is_registered), ShadowToast.getTextOfLatestToast());
		assertFalse(State.codes.containsKey("demo@sandbag.test"));

		type(one, R.id.et_email, "new6@sandbag.test");
		click(one, R.id.bt_get_code);
		type(one, R.id.et_code, "000000");
		type(one, R.id.et_password, "abc123");
		type(one, R.id.et_ypassword, "abc123");
		click(one, R.id.tv_login);
		assertEquals(one.getString(R.string.err_code), ShadowToast.getTextOfLatestToast());
		type(one, R.id.et_code, State.codes.get("new6@sandbag.test"));
		type(one, R.id.et_ypassword, "abc124");
		click(one, R.id.tv_login);
		assertEquals(one.getString(R.string.err_not_password), ShadowToast.getTextOfLatestToast());
		// None of the refusals opened another screen.
		assertNull(Host.next());
	}

	@Test
	public void thirdPartyLoginOfNewAccountGoesThroughRegSixThenStraightHome() throws Exception {
		click(Host.start(LoginActivity.class, new Intent()), R.id.tv_qq);
		// A third-party account that is not linked yet is sent to RegSixActivity to finish signing
		// up.
		Activity six = Host.nextAwaited();
		assertTrue(six instanceof RegSixActivity);
		type(six, R.id.et_nickName, "QQBoxer");
		type(six, R.id.et_email, "qq5@sandbag.test");
		type(six, R.id.et_password, "abc123");
		type(six, R.id.et_ypassword, "abc123");
		click(six, R.id.civ_avatar);
		Host.pickImage(six);
		click(six, R.id.bt_reg);
		assertTrue(Host.next() instanceof SandbagActivity);
		// Key "1" in platforms links the account to the platform used, which is why the second
		// login below skips RegSixActivity.
		assertTrue(((Map<?, ?>) user("qq5@sandbag.test").get("platforms")).containsKey("1"));

		click(Host.start(LoginActivity.class, new Intent()), R.id.tv_qq);
		assertTrue(Host.nextAwaited() instanceof SandbagActivity);
	}

	@Test
	public void startAfterLoginGoesHome() {
		assertTrue(Host.login("demo@sandbag.test", "abc123") instanceof SandbagActivity);
		Host.start(WelcomeActivity.class, new Intent());
		// WelcomeActivity goes straight home when a login is remembered.
		assertTrue(Host.next() instanceof SandbagActivity);
	}

	@Test
	public void startAfterLogoutShowsLauncher() {
		click(Host.login("demo@sandbag.test", "abc123"), R.id.tv_me);
		click(Host.next(), R.id.ll_set);
		click(Host.next(), R.id.btn_back);
		// Confirming the logout dialog with ll_ok ends at LoginActivity, and after that
		// WelcomeActivity shows the launcher.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		assertTrue(Host.next() instanceof LoginActivity);
		Host.start(WelcomeActivity.class, new Intent());
		assertTrue(Host.next() instanceof LauncherActivity);
	}

	@Test
	public void forgotPasswordSetsOneTheServerAccepts() {
		click(Host.start(LoginActivity.class, new Intent()), R.id.tv_forgotpwd);
		Activity forgot = Host.next();
		type(forgot, R.id.et_email, "13800000001");
		type(forgot, R.id.et_password, "new123");
		type(forgot, R.id.et_ypassword, "new123");
		click(forgot, R.id.bt_ok);
		assertEquals(forgot.getString(R.string.have_code), ShadowToast.getTextOfLatestToast()); // no code asked for yet
		assertFalse(forgot.isFinishing());
		// Once a code exists, emptying the repeat field exposes the next check in order, the empty
		// repeat password.
		type(forgot, R.id.et_ypassword, "");
		click(forgot, R.id.bt_get_code);
		type(forgot, R.id.et_code, State.codes.get("13800000001"));
		type(forgot, R.id.et_password, "new123");
		click(forgot, R.id.bt_ok);
		assertEquals(forgot.getString(R.string.err_empty_repassword), ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.et_ypassword, "new123");
		click(forgot, R.id.bt_ok);
		// Success finishes the screen, and the new password then works for login.
		assertTrue(forgot.isFinishing());
		assertTrue(Host.login("13800000001", "new123") instanceof SandbagActivity);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void choosingEnglishSetsPreferenceAndResources() {
		Activity main = Host.start(MainActivity.class, new Intent());
		String zh = main.getString(R.string.reg_ok);
		click(main, R.id.rl_lang_en);
		click(main, R.id.btn_ok);
		assertEquals("en", main.getSharedPreferences("sandbag", 0).getString("defaultLanguage", ""));
		String en = RuntimeEnvironment.getApplication().getString(R.string.reg_ok);
		assertFalse(zh.equals(en));
		assertEquals(en, main.getString(R.string.reg_ok));
	}

	@Test
	public void validationRulesOfTheAccountScreens() {
		assertTrue(comFunction.isEmail("a.b@sandbag.test"));
		assertFalse(comFunction.isEmail("a@b"));
		assertTrue(comFunction.isphone("13800000001"));
		assertFalse(comFunction.isphone("12800000001"));
		assertTrue(comFunction.isNumAndABC("abc123"));
		assertFalse(comFunction.isNumAndABC("abcdef"));
		// isNumAndABC rejects letters only, a four-character mix, and anything containing an
		// underscore.
		assertFalse(comFunction.isNumAndABC("ab12"));
		assertFalse(comFunction.isNumAndABC("abc12_"));
		assertTrue(comFunction.isNullorSpace("  "));
		assertTrue(comFunction.isNumAbcChinese("拳a1", 3));
		assertFalse(comFunction.isNumAbcChinese("a!", 2));
		assertTrue(comFunction.isOutCNum("拳手拳手拳手拳手", 8));
		assertFalse(comFunction.isOutCNum("拳手拳手拳手拳手a", 9));
	}

	@Test
	public void serverCallsGiveStatusAndBodyOrNetError() throws Exception {
		Activity a = Host.start(LauncherActivity.class, new Intent());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", "demo@sandbag.test");
		// The server helpers return a two-element array holding the HTTP status as a string and
		// the body.
		String[] got = comFunction.getAllFromServer_G(a, params, "/users/accountIsRegistered", false, "", "");
		assertEquals("200", got[0]);
		assertEquals(400, new JSONObject(got[1]).getInt("code"));
		JSONObject body = new JSONObject().put("account", "demo@sandbag.test").put("password", md5.MD5("abc123"));
		got = comFunction.getDataFromServer_P(a, "/users/login", body, false, "", "");
		assertEquals("200", got[0]);
		assertEquals("1", new JSONObject(got[1]).getString("userId"));
		// A handler that returns null gives "net_error" with the server-error text. That is the
		// same first element as an unreachable server, but with a different message.
		Backend.action("/users/nothing", r -> null);
		String server = a.getString(R.string.core_server_error);
		assertArrayEquals(new String[] { "net_error", server }, comFunction.getAllFromServer_G(a, params, "/users/nothing", false, "", ""));

		Host.serverDown(true);
		try {
			String net = a.getString(R.string.core_net_error);
			assertArrayEquals(new String[] { "net_error", net }, comFunction.getAllFromServer_G(a, params, "/users/login", false, "", ""));
			assertArrayEquals(new String[] { "net_error", net }, comFunction.getDataFromServer_P(a, "/users/login", body, false, "", ""));
		} finally {
			Host.serverDown(false);
		}
	}
}
