/*
 * Robolectric tests that drive the profile, follow lists, friend search, invitation and chat
 * screens through real clicks, against the in-process Backend whose State maps each test reads and
 * seeds directly. Each test logs in through Host, moves between screens by clicking and taking
 * Host.next(), and calls Host.settle() after an action before checking views, toasts, started
 * intents or State. The reset before each test and the server restore after it keep seeded users,
 * follows and a downed server from reaching the next test. Private helpers lay out list rows,
 * drive smooth scrolls and send authenticated POSTs as the logged-in user.
 */
package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.pref.sPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Profiles, people lists and chat: seed users 1 "拳手小明" (demo@sandbag.test) and 2 "Lily" (13800000001). */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Before
	public void reset() {
		// Clears the Backend so users, follows and tokens added by an earlier test are not seen by
		// this one.
		Backend.reset();
	}

	@After
	public void serverUp() throws Exception {
		// Several tests take the server down; bringing it back here keeps the next test starting
		// online even when an assertion failed first.
		Host.serverDown(false);
	}

	@Test
	public void ownProfileShowsPlansPostsAndTakesABackground() throws Exception {
		Activity home = Host.login("13800000001", "abc123");
		// Lily chooses program 301, starting today in ddMMyyyy form, so that her profile has a
		// plan to list.
		post("/programs/choose", "programId", "301", "startDate", State.fmt("ddMMyyyy", new java.util.Date()));
		PersonalActivity me = me(home);
		assertEquals("Lily", text(me, R.id.tv_trainerName));
		assertTrue(Host.texts(me).contains("七日燃脂入门"));
		RecyclerView posts = (RecyclerView) me.findViewById(R.id.id_dynamicRecyclerview);
		assertEquals(1, posts.getAdapter().getItemCount());
		row(posts, 0).findViewById(R.id.img_dynamic).performClick();
		// nextIntent() takes the intent the image click asked for; its extra holds the post's id.
		assertEquals("702", nextIntent().getStringExtra("yujian_articleDetail"));

		// The background URL is read before the change so the assertion shows that the picked
		// image replaced it.
		Object before = State.user("2").get("backgroundPhotoUrl");
		me.findViewById(R.id.img_personal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.read_name).performClick();
		Host.pickImage(me);
		assertNotEquals(before, State.user("2").get("backgroundPhotoUrl"));
	}

	@Test
	public void editedProfileIsSavedAndShownAgain() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		PersonalActivity me = me(home);
		me.findViewById(R.id.btn_personal).performClick();
		PersonalDataActivity edit = (PersonalDataActivity) Host.next();
		((EditText) edit.findViewById(R.id.et_personalName)).setText("Boxer9");
		edit.findViewById(R.id.ll_sex).performClick();
		choose(1);
		edit.findViewById(R.id.ll_height).performClick();
		choose(180);
		edit.findViewById(R.id.ll_age).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May, which the screen later shows as
		// 1992-05-03.
		date.updateDate(1992, 4, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.findViewById(R.id.ll_imageView).performClick();
		Host.pickImage(edit);
		edit.findViewById(R.id.ll_save).performClick();
		Host.settle();
		// The success toast only shows that the save was answered; the checks after it reopen both
		// screens to prove the values reached the server.
		assertEquals(edit.getString(R.string.tv_xiugai), ShadowToast.getTextOfLatestToast());

		me = me(home);
		assertEquals("Boxer9", text(me, R.id.tv_trainerName));
		me.findViewById(R.id.btn_personal).performClick();
		edit = (PersonalDataActivity) Host.next();
		assertEquals(edit.getString(R.string.tv_women), text(edit, R.id.tv_sex));
		assertEquals("180cm", text(edit, R.id.tv_height));
		assertEquals("1992-05-03", text(edit, R.id.et_age));
		// The new head photo path carries the user id 1 as its prefix, showing the upload went to
		// this user's record.
		assertTrue(String.valueOf(State.user("1").get("headPhotoUrl")).startsWith("heads/1_"));
	}

	@Test
	public void nicknameRules() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		PersonalDataActivity edit = editScreen(home);
		EditText name = (EditText) edit.findViewById(R.id.et_personalName);
		// only letters, digits and Chinese are kept
		name.append("!");
		assertEquals("拳手小明", name.getText().toString());
		// at most 16, a Chinese character counting 2
		name.setText("一二三四五六七八九");
		// Nine Chinese characters count 9 × 2 = 18, over the limit of 16, so the text is rejected
		// with a toast and cleared.
		assertEquals(edit.getString(R.string.err_lenght_nickname), ShadowToast.getTextOfLatestToast());
		assertEquals("", name.getText().toString());
		// an empty name is saved as the name it had
		edit.findViewById(R.id.ll_save).performClick();
		Host.settle();
		assertEquals("拳手小明", name.getText().toString());
		// Checking State as well as the field proves the old name was sent, not merely put back on
		// screen.
		assertEquals("拳手小明", State.user("1").get("nickname"));
	}

	@Test
	public void anotherUsersProfileFollowAndUnfollow() throws Exception {
		Host.login("demo@sandbag.test", "abc123");
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class,
				new Intent().putExtra("yujian_userId", "2")).setup();
		Host.settle();
		UserActivity lily = c.get();
		assertEquals("Lily", text(lily, R.id.tv_trainerName));
		assertEquals(1, ((RecyclerView) lily.findViewById(R.id.id_dynamicRecyclerview)).getAdapter().getItemCount());
		assertEquals("0", text(lily, R.id.tv_fs));
		lily.findViewById(R.id.btn_addFocus).performClick();
		Host.settle();
		assertEquals(lily.getString(R.string.btn_ygz), text(lily, R.id.btn_addFocus));
		// The fan count is read again only when the screen resumes, so the test pauses and resumes
		// before checking it went from 0 to 1.
		c.pause().resume();
		Host.settle();
		assertEquals("1", text(lily, R.id.tv_fs));
		lily.findViewById(R.id.btn_addFocus).performClick();
		Host.settle();
		assertEquals(lily.getString(R.string.btn_gz), text(lily, R.id.btn_addFocus));
		c.pause().resume();
		Host.settle();
		assertEquals("0", text(lily, R.id.tv_fs));
	}

	@Test
	public void followListOfAnotherUser() throws Exception {
		Host.login("13800000001", "abc123");
		// Still logged in as Lily, this POST makes her follow user 1, so her follow list has a row
		// when user 1 views it.
		post("/sociality/concern", "concernedUserId", "1");
		Host.login("demo@sandbag.test", "abc123");
		UserActivity lily = Host.start(UserActivity.class, new Intent().putExtra("yujian_userId", "2"));
		lily.findViewById(R.id.ll_gz).performClick();
		SocialityActivity follows = (SocialityActivity) Host.next();
		RecyclerView list = (RecyclerView) follows.findViewById(R.id.id_socialityRecyclerview);
		assertEquals("拳手小明", ((TextView) row(list, 0).findViewById(R.id.sociality_name)).getText().toString());
		assertFalse(Host.texts(follows).contains("暂无关注"));
		row(list, 0).findViewById(R.id.img_sociality).performClick();
		assertTrue(Host.next() instanceof PersonalActivity);
	}

	@Test
	public void followInALongListThenScrollLoadsTheLastRows() throws Exception {
		Host.login("demo@sandbag.test", "abc123");
		// Ids run 901 to 9019, all distinct; each follow row has userId "2" and a partyId, so Lily
		// follows all 19 new users.
		for (int i = 1; i <= 19; i++) { // Lily follows 19 people: three pages of nine
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("userId", "90" + i);
			u.put("nickname", "拳友" + i);
			u.put("headPhotoUrl", "");
			State.users.put("90" + i, u);
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("userId", "2");
			f.put("partyId", "90" + i);
			State.follows.add(f);
		}
		UserActivity lily = Host.start(UserActivity.class, new Intent().putExtra("yujian_userId", "2"));
		lily.findViewById(R.id.ll_gz).performClick();
		SocialityActivity follows = (SocialityActivity) Host.next();
		RecyclerView list = (RecyclerView) follows.findViewById(R.id.id_socialityRecyclerview);
		scrollToEnd(list);
		// With nine rows a page, the first scroll loads pages one and two: 9 + 9 = 18 of the 19
		// rows.
		assertEquals(18, list.getAdapter().getItemCount());
		list.getChildAt(0).findViewById(R.id.ll_gz).performClick(); // the list reloads its two pages at once
		Host.settle();
		scrollToEnd(list);
		// After the reload brings back 18 rows, one more scroll fetches the third page with the
		// last row: 18 + 1 = 19.
		assertEquals(19, list.getAdapter().getItemCount());
	}

	@Test
	public void ownFansListFollowsBackAndOpensAProfile() throws Exception {
		Host.login("13800000001", "abc123");
		post("/sociality/concern", "concernedUserId", "1");
		PersonalActivity me = me(Host.login("demo@sandbag.test", "abc123"));
		// The fan count is 1 because Lily's follow of user 1 was made before this login.
		assertEquals("1", text(me, R.id.tv_fs));
		me.findViewById(R.id.ll_fs).performClick();
		PersonalSocActivity fans = (PersonalSocActivity) Host.next();
		assertEquals(fans.getString(R.string.tv_fs), text(fans, R.id.tv_socialityName));
		RecyclerView list = (RecyclerView) fans.findViewById(R.id.id_socialityRecyclerview);
		assertEquals("Lily", ((TextView) row(list, 0).findViewById(R.id.sociality_name)).getText().toString());
		row(list, 0).findViewById(R.id.ll_gz).performClick();
		Host.settle();
		// The row's label changes to the followed text without reopening the screen.
		assertEquals(fans.getString(R.string.btn_ygz), ((TextView) row(list, 0).findViewById(R.id.tv_ygz)).getText().toString());
		row(list, 0).findViewById(R.id.img_sociality).performClick();
		UserActivity lily = (UserActivity) Host.next();
		assertEquals("Lily", text(lily, R.id.tv_trainerName));
		// Opening the profile from the fans list shows the follow made in the list, since it was
		// stored on the server.
		assertEquals(lily.getString(R.string.btn_ygz), text(lily, R.id.btn_addFocus));
	}

	@Test
	public void addFriendByNickname() throws Exception {
		// nothing in the app starts this screen: the test opens it
		Host.login("demo@sandbag.test", "abc123");
		AddfriendActivity add = Host.start(AddfriendActivity.class, new Intent());
		((EditText) add.findViewById(R.id.et_search)).setText("Lil");
		add.findViewById(R.id.ll_search).performClick();
		Host.settle();
		RecyclerView list = (RecyclerView) add.findViewById(R.id.id_addfriendRecyclerview);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("Lily", ((TextView) row(list, 0).findViewById(R.id.sociality_name)).getText().toString());
		row(list, 0).findViewById(R.id.ll_gz).performClick();
		Host.settle();
		assertEquals(add.getString(R.string.btn_ygz), ((TextView) row(list, 0).findViewById(R.id.tv_ygz)).getText().toString());
		// Two nested filters keep follow rows with userId 1 and partyId 2; exactly one shows the
		// click stored a single follow, with no duplicate.
		assertEquals(1, State.where(State.where(State.follows, "userId", "1"), "partyId", "2").size());
	}

	@Test
	public void inviteFriendsSharesTheInvitationCodeForPoints() throws Exception {
		// nothing in the app starts this screen: the test opens it
		Host.login("demo@sandbag.test", "abc123");
		FriendActivity invite = Host.start(FriendActivity.class, new Intent());
		invite.findViewById(R.id.ll_wechat).performClick();
		Host.settle();
		// The share call writes its text to the ShareSDK log tag; the first entry must carry user
		// 1's invitation code.
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("DEMO01"));
		// Sharing once credits user 1 with 5 points.
		assertEquals(5, State.pointsOf("1"));
	}

	@Test
	public void chatMessageShowsInTheConversationList() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		UserActivity lily = Host.start(UserActivity.class, new Intent().putExtra("yujian_userId", "2"));
		lily.findViewById(R.id.btn_chat).performClick();
		ChatActivity chat = (ChatActivity) Host.next();
		((EditText) chat.findViewById(R.id.et_chat)).setText("一起练拳吗");
		chat.findViewById(R.id.tv_chat_send).performClick();
		Host.settle();
		assertTrue(Host.texts(chat).contains("拳手小明: 一起练拳吗"));

		// The conversation list is reached from the home screen's news tab, not from the chat, so
		// the message is read back from a separate screen.
		home.findViewById(R.id.tab_news).performClick();
		home.findViewById(R.id.ll_newsTell).performClick();
		TellChatActivity list = (TellChatActivity) Host.next();
		assertTrue(Host.texts(list).contains("一起练拳吗"));
		View conversation = list.findViewById(R.id.container);
		((android.widget.ListView) ((android.view.ViewGroup) conversation).getChildAt(0)).performItemClick(null, 0, 0);
		chat = (ChatActivity) Host.next();
		assertEquals("Lily", text(chat, R.id.tv_chat_title));
		assertTrue(Host.texts(chat).contains("拳手小明: 一起练拳吗"));
	}

	@Test
	public void choicesLeftUnsavedAreNotSentLater() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		PersonalDataActivity edit = editScreen(home);
		edit.findViewById(R.id.ll_sex).performClick();
		choose(1);
		// The edit screen is closed without saving, so the sex picked above must not be sent with
		// the next save.
		edit.finish();
		edit = editScreen(home);
		((EditText) edit.findViewById(R.id.et_personalName)).setText("Boxer9");
		edit.findViewById(R.id.ll_save).performClick();
		Host.settle();
		assertEquals("Boxer9", State.user("1").get("nickname"));
		// Gender stays 0: only the name typed in the second screen was saved.
		assertEquals(0, ((Number) State.user("1").get("gender")).intValue());
	}

	@Test
	public void expiredLoginOpensLogin() throws Exception {
		PersonalActivity me = me(Host.login("demo@sandbag.test", "abc123"));
		// Emptying the server's token store makes every later authenticated request fail as an
		// expired login.
		State.tokens.clear();
		me.findViewById(R.id.img_personal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.read_name).performClick();
		Host.pickImage(me);
		// The image upload is refused, which shows the re-login toast and asks for the login
		// screen.
		assertEquals(me.getString(R.string.tv_also_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		// Starting each screen cold under the expired token must also send the user to login;
		// nextIntent() consumes each intent, so each check sees only its own screen's request.
		Host.start(PersonalActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		Host.start(UserActivity.class, new Intent().putExtra("yujian_userId", "2"));
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		Host.start(SocialityActivity.class, new Intent().putExtra("yujian_queryType", 1).putExtra("yujian_trainerId", "2"));
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void ownProfileThatFailedToLoadTakesTabTaps() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		// The server goes down before the profile opens, so its data never loads and the network
		// error toast is shown.
		Host.serverDown(true);
		PersonalActivity me = me(home);
		assertEquals(me.getString(R.string.core_net_error), ShadowToast.getTextOfLatestToast());
		// No assertion follows these taps: the test passes only if switching tabs on the unloaded
		// profile throws nothing.
		me.findViewById(R.id.tv_plans).performClick();
		me.findViewById(R.id.tv_dynamic).performClick();
	}

	/**
	 * A fixed small screen keeps most of the 20 rows off screen, so paging only happens by
	 * scrolling.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void ownFansListPagesOnAfterAFailedLoadAndAfterARefresh() throws Exception {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		// Ids 9101 to 9120; each follow row has the new user as userId and partyId 1, making all
		// 20 fans of user 1.
		for (int i = 1; i <= 20; i++) {
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("userId", "9" + (100 + i));
			u.put("nickname", "粉丝" + i);
			u.put("headPhotoUrl", "");
			State.users.put("9" + (100 + i), u);
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("userId", "9" + (100 + i));
			f.put("partyId", "1");
			State.follows.add(f);
		}
		me(home).findViewById(R.id.ll_fs).performClick();
		PersonalSocActivity fans = (PersonalSocActivity) Host.next();
		RecyclerView list = (RecyclerView) fans.findViewById(R.id.id_socialityRecyclerview);
		// Only the first page of nine is loaded when the list opens.
		assertEquals(9, list.getAdapter().getItemCount());
		Host.serverDown(true);
		scrollToEnd(list);
		Host.serverDown(false);
		// The scroll made while the server was down added nothing, yet the list must still page on
		// afterwards.
		assertEquals(9, list.getAdapter().getItemCount());
		// The handler returned by Backend.action is kept and put back in finally, so later scrolls
		// reach the usual handler even if this scroll throws.
		Backend.Handler real = Backend.action("/sociality/queryByUserId", r -> Backend.fail(400, "稍后再试")); // page 2: HTTP 200, code 400
		try {
			scrollToEnd(list);
		} finally {
			Backend.action("/sociality/queryByUserId", real);
		}
		// The reply's message text becomes the toast, and no rows are added.
		assertEquals("稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(9, list.getAdapter().getItemCount());
		scrollToEnd(list);
		// The retry loads page two, 9 + 9 = 18; skipping the failed page would have shown
		// different rows in that range.
		assertEquals(18, list.getAdapter().getItemCount()); // the page that failed, not the one after it
		list.scrollToPosition(0);
		row(list, 0).findViewById(R.id.ll_gz).performClick(); // following back refreshes the list
		Host.settle();
		// The list view is looked up again after the refresh, since the screen may have replaced
		// it.
		list = (RecyclerView) fans.findViewById(R.id.id_socialityRecyclerview);
		assertEquals(18, list.getAdapter().getItemCount());
		scrollToEnd(list);
		// The refresh reloads its 18 rows, and one more scroll adds the last two: 18 + 2 = 20.
		assertEquals(20, list.getAdapter().getItemCount());
	}

	// ---- helpers ----

	/** Scrolls a list from its top to its last row, as a finger would, and lets it come to rest. */
	private static void scrollToEnd(RecyclerView rv) {
		// Starting from the top makes each scroll cover the whole list, whatever position an
		// earlier scroll left.
		rv.scrollToPosition(0);
		Host.settle();
		rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
		// Twenty steps of 100 ms give the smooth scroll two seconds of main-looper time to finish
		// and reach the list's last row.
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.settle();
	}

	/** The intent of the next activity the app asked for, not started. */
	private static Intent nextIntent() {
		Host.settle();
		// getNextStartedActivity removes the intent it returns, so each call sees the next request
		// only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a value in the latest personal_dialog and confirms it. */
	private static void choose(int value) {
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(value);
		// The picker value is set before ll_ok is clicked, so the dialog confirms the value passed
		// in.
		d.findViewById(R.id.ll_ok).performClick();
	}

	/** A laid-out row of a list. */
	private static View row(RecyclerView rv, int position) {
		// Measuring and laying out at a fixed 480 by 1600 creates the view holders; a position not
		// laid out has no holder and the call below would get null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 1600);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The own profile, as the home screen opens it. */
	private static PersonalActivity me(Activity home) {
		// Opening the profile through the home tab follows the same path a user takes, so the
		// screen gets whatever the home screen passes it.
		home.findViewById(R.id.tv_me).performClick();
		return (PersonalActivity) Host.next();
	}

	/** The edit screen, as the own profile opens it. */
	private static PersonalDataActivity editScreen(Activity home) {
		me(home).findViewById(R.id.btn_personal).performClick();
		return (PersonalDataActivity) Host.next();
	}

	private static String prefs(String key) {
		// A missing key gives an empty string, which post() then sends as credentials.
		return new sPreferences(RuntimeEnvironment.getApplication()).getSp().getString(key, "");
	}

	/** A POST to the stand-in with the logged-in user's credentials; the reply's text. */
	private static String post(String action, Object... kv) throws Exception {
		JSONObject js = new JSONObject();
		// Arguments alternate key and value, so kv must have an even length; the keys must be
		// Strings.
		for (int i = 0; i < kv.length; i += 2)
			js.put((String) kv[i], kv[i + 1]);
		// The request carries the login id and token stored by the last Host.login, so it acts as
		// that user; element 1 of the returned array is returned as the reply's text.
		return comFunction.getDataFromServer_P(RuntimeEnvironment.getApplication(), action, js, true, prefs("m_userLoginId"),
				prefs("m_accessToken"))[1];
	}
}
