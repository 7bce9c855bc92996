/*
 * Robolectric tests for the settings screens and for linking the sandbag, each starting with a
 * reset backend and a logged-in user whose id, read from preferences, keys that user's backend
 * records. Most tests open a settings row through open(), act on the screen it leads to, and check
 * the views, the preferences and the backend State. Video files made by video() are recorded in
 * made and deleted after every test. The device tests build on linkChosenExercise, which leaves
 * exercise 101 chosen and the sandbag linked, then feed Bluetooth notifications and advance the
 * looper until a score is shown.
 */
package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allaren.pref.sPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.State;

/** Settings (bound accounts, reminders, cached videos, feedback, about) and the sandbag device. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Ends in a slash because file names are appended to it directly.
	 */
	private static final String SD = "/sdcard/allaRen/";
	private Application app;
	private Activity home;
	private String me;
	/**
	 * Static so the static video() helper can record files; tidy() empties it after each test.
	 */
	private static final List<File> made = new ArrayList<File>();

	@Before
	public void logIn() {
		Backend.reset();
		app = RuntimeEnvironment.getApplication();
		home = Host.login("demo@sandbag.test", "abc123");
		// The logged-in user's id as the login left it in preferences, or empty if none was
		// written.
		me = new sPreferences(app).getSp().getString("m_userId", "");
	}

	/** The video files a test put in the app's folder go again. */
	@After
	public void tidy() {
		for (File f : made) {
			f.delete();
		}
		made.clear();
	}

	@Test
	public void logoutLeavesHomeForLogin() {
		Activity set = Host.start(SetActivity.class, new Intent());
		// Drops the activity starts Robolectric has recorded so far, so only starts made after
		// this point remain.
		shadowOf(app).clearNextStartedActivities();
		set.findViewById(R.id.btn_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		// Confirming logout finishes both the settings screen and the home screen beneath it.
		assertTrue(home.isFinishing() && set.isFinishing());
		assertTrue(Host.next() instanceof LoginActivity);
	}

	@Test
	public void bindAndUnbindAccounts() throws Exception {
		// Each package is installed in the shadow package manager, so both client apps are
		// reported as present.
		for (String client : new String[] { "com.tencent.mm", "com.sina.weibo" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = client;
			shadowOf(app.getPackageManager()).installPackage(p);
		}
		// The first visit runs with the server down, so the list never loads and the tap on QQ
		// waits for it.
		Host.serverDown(true);
		open(R.id.ll_bound).findViewById(R.id.ll_qq).performClick(); // the list never loaded: the tap waits for it
		Host.serverDown(false);
		// The second visit is timed to show it opens promptly although the first visit's bind is
		// still pending.
		long opening = System.currentTimeMillis();
		Activity bound = open(R.id.ll_bound);
		assertTrue(System.currentTimeMillis() - opening < 4000); // not held while a bind's outcome is awaited
		assertEquals(View.VISIBLE, bound.findViewById(R.id.rl_no).getVisibility());
		bound.findViewById(R.id.ll_qq).performClick();
		// Binding is answered asynchronously: the unbound mark rl_no gives way to rl_off for QQ,
		// and rl_soff shows Weibo bound.
		await(() -> bound.findViewById(R.id.rl_off).getVisibility() == View.VISIBLE);
		bound.findViewById(R.id.ll_sina).performClick();
		await(() -> bound.findViewById(R.id.rl_soff).getVisibility() == View.VISIBLE);
		// Binding QQ and Weibo leaves keys "1" and "3"; the unbind below removes only "1", so "1"
		// is QQ's key.
		assertEquals(new HashSet<String>(Arrays.asList("1", "3")), platforms().keySet());

		// A second tap on a bound QQ unbinds it, and Weibo's binding is untouched.
		bound.findViewById(R.id.ll_qq).performClick();
		await(() -> bound.findViewById(R.id.rl_no).getVisibility() == View.VISIBLE);
		assertEquals(Collections.singleton("3"), platforms().keySet());
		assertEquals(View.VISIBLE, bound.findViewById(R.id.rl_soff).getVisibility());
	}

	@Test
	public void boundAccountReadsBound() {
		// Key "2" is put straight into the user's record, so the screen must show WeChat as bound
		// without any bind step.
		platforms().put("2", "wx-1");
		List<String> shown = Host.texts(open(R.id.ll_bound));
		// Host.texts lists texts in view order, so the entry after a label is that row's status.
		assertEquals(app.getString(R.string.tv_bound_yes), shown.get(shown.indexOf("WeChat") + 1));
		assertEquals(app.getString(R.string.tv_bound_no), shown.get(shown.indexOf("QQ") + 1));
	}

	@Test
	public void reminderAndTrainingTimeKept() {
		Activity push = open(R.id.ll_push);
		// rl_ploff is visible on a fresh screen.
		assertEquals(View.VISIBLE, push.findViewById(R.id.rl_ploff).getVisibility());
		push.findViewById(R.id.ll_comments).performClick();
		// The second toggle is sent before the first change is answered; both changes must still
		// be kept.
		push.findViewById(R.id.ll_attention).performClick(); // before the first change is answered
		Host.settle();
		push.findViewById(R.id.ll_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		// The picker is set to 7:30 and confirmed; the saved time reads back zero-padded as
		// "07:30".
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();

		// A new screen loads the settings again, which shows that all three changes and the time
		// were kept.
		Activity again = Host.start(SetPushActivity.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_plno).getVisibility());
		List<String> shown = Host.texts(again);
		assertEquals(app.getString(R.string.tv_remind_off), shown.get(shown.indexOf("Comments") + 1));
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_gzno).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_xloff).getVisibility());
		assertEquals("07:30", ((EditText) again.findViewById(R.id.ed_time)).getText().toString());
	}

	/**
	 * The tall h1200dp screen is used because row() searches only the list's attached children, so
	 * the rows it looks for must be laid out.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void cachedVideosDeleted() throws Exception {
		new File(SD).mkdirs();
		// Every .mp4 already in the folder is removed so the list holds exactly 102 and 103.
		for (String f : new File(SD).list()) {
			if (f.endsWith(".mp4")) {
				new File(SD + f).delete();
			}
		}
		video("102");
		video("103");
		Activity cache = open(R.id.ll_video);
		assertTrue(Host.texts(cache).containsAll(Arrays.asList(app.getString(R.string.tv_video_cache), name("102"), name("103"))));

		// ll_fx enters select mode; choosing the row of 102 and then ll_del deletes only that
		// exercise.
		cache.findViewById(R.id.ll_fx).performClick();
		Host.settle();
		row(cache, name("102")).findViewById(R.id.cd_exercises).performClick();
		cache.findViewById(R.id.ll_del).performClick();
		Host.settle();
		// Both the main file and the preview of 102 go, while 103 stays on the card.
		assertFalse(new File(SD + "102.mp4").exists() || new File(SD + "102preview.mp4").exists());
		assertTrue(new File(SD + "103.mp4").exists());
		assertFalse(Host.texts(cache).contains(name("102")));

		// ll_all selects every remaining row before deleting.
		cache.findViewById(R.id.ll_all).performClick();
		cache.findViewById(R.id.ll_del).performClick();
		Host.settle();
		assertFalse(new File(SD + "103.mp4").exists() || new File(SD + "103preview.mp4").exists());
		assertEquals(0, ((RecyclerView) cache.findViewById(R.id.id_exercisesRecyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void selectModeBeforeAnyVideoFolder() {
		File sd = new File(SD), aside = new File("/sdcard/allaRen-aside");
		// Passes when the folder is absent or was moved aside, so the screen opens with no video
		// folder.
		assertTrue(!sd.exists() || sd.renameTo(aside));
		try {
			Activity cache = open(R.id.ll_video);
			cache.findViewById(R.id.ll_fx).performClick();
			// Select mode still shows its bottom bar when there is no folder to list.
			assertEquals(View.VISIBLE, cache.findViewById(R.id.ll_bottom).getVisibility());
		} finally {
			// File.delete removes a directory only when it is empty, so this clears a folder the
			// screen made before the original is moved back.
			sd.delete();
			aside.renameTo(sd);
		}
	}

	@Test
	public void feedbackSent() {
		Activity feedback = open(R.id.ll_feedback);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("沙袋很好用");
		// Sending goes back to the settings hub, shows a toast and stores the text as the
		// suggestion in the backend.
		feedback.findViewById(R.id.ll_send).performClick();
		assertTrue(Host.next() instanceof SetActivity);
		assertEquals(app.getString(R.string.tv_post_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("沙袋很好用", State.feedbacks.get(0).get("suggestion"));
	}

	@Test
	public void emptyFeedbackRefused() {
		Activity feedback = open(R.id.ll_feedback);
		// Sending with an empty field opens no screen and stores nothing.
		feedback.findViewById(R.id.ll_send).performClick();
		assertNull(Host.next());
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(State.feedbacks.isEmpty());
	}

	@Test
	public void aboutOffersUpdateOnlyWhenServerVersionDiffers() {
		try {
			// WelcomeActivity is started before each visit to About; only the second run, after
			// the server version changes, changes what About shows.
			Host.start(WelcomeActivity.class, new Intent());
			shadowOf(app).clearNextStartedActivities();
			Activity about = open(R.id.ll_guanyu);
			// The app's version is shown as "V 2.3", and with no newer version tv_newBanben shows
			// new_banben.
			assertEquals("V 2.3", ((TextView) about.findViewById(R.id.tv_banben)).getText().toString());
			assertEquals(app.getString(R.string.new_banben), ((TextView) about.findViewById(R.id.tv_newBanben)).getText().toString());

			// The resource of type "3" is given version 2.4, so About then offers an update.
			State.find(State.list("resources"), "type", "3").put("versionNo", "2.4");
			Host.start(WelcomeActivity.class, new Intent());
			shadowOf(app).clearNextStartedActivities();
			about = open(R.id.ll_guanyu);
			assertEquals("2.4  " + app.getString(R.string.tv_update), ((TextView) about.findViewById(R.id.tv_newBanben)).getText().toString());
		} finally {
			// The backend is reset even when an assertion fails, so the edited resource does not
			// reach later tests.
			Backend.reset();
		}
	}

	@Test
	public void linkSandbagStreamPunchesAndSeeScore() throws Exception {
		BluetoothDevice bag = Host.sandbag("Sandbag-01", "AA:BB:CC:DD:EE:01");
		DeviceLinkActivity link = linkChosenExercise(bag);
		// every clip and sound lasts a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Host.link(bag, true);
		Activity video = Host.next();
		assertTrue(video instanceof VideoActivity);
		Host.surface((SurfaceView) video.findViewById(R.id.sv_play));
		// The count must reach 1 before the first punch is sent.
		play(video, 1);
		// punches, sent about once a second: full force, half, none
		Host.notification(bag, punch(-128));
		Thread.sleep(1000);
		Host.notification(bag, punch(64));
		Thread.sleep(1000);
		Host.notification(bag, punch(0));
		Map<String, Object> session = State.find(State.training, "userId", me);
		// Hits are read as numbers from the session; the loop waits until all three punches are
		// recorded.
		await(() -> State.dbl(session.get("hits")) == 3);

		play(video, 9);
		Thread.sleep(1000);
		Host.notification(bag, punch(100));
		sPreferences prefs = new sPreferences(app);
		// After the last punch the test waits until a score is written to preferences before
		// playing to the end.
		await(() -> !prefs.getSp().getString("m_score", "").isEmpty());
		play(video, 10);
		Activity result = Host.next();
		assertTrue(result instanceof ExScoreActivity);
		// the mean of all four punches: 100, 50, 0 and the last one sent with DataEnd, 78
		assertEquals("57", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
		assertEquals(State.text(session.get("consumeEnergy")) + "cal", ((TextView) result.findViewById(R.id.tv_cal)).getText().toString());
	}

	@Test
	public void sandbagThatFailsToLinkIsReportedThenSearchedAgain() throws Exception {
		BluetoothDevice bag = Host.sandbag("Sandbag-02", "AA:BB:CC:DD:EE:03");
		DeviceLinkActivity link = linkChosenExercise(bag);
		// A failed link shows a toast, puts the button text back and opens no screen.
		Host.link(bag, false);
		assertEquals(app.getString(R.string.tv_device_link_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.tv_device_link), ((TextView) link.findViewById(R.id.tv_device_link)).getText().toString());
		assertNull(Host.next());

		link.findViewById(R.id.tv_search).performClick();
		ListView devices = (ListView) link.findViewById(R.id.lv_device);
		devices.layout(0, 0, 480, 800); // the window lays the emptied list out
		Host.advertise(Host.sandbag("Sandbag-03", "AA:BB:CC:DD:EE:04"));
		// After a new search only the new sandbag is listed.
		assertEquals(1, devices.getAdapter().getCount());
		link.findViewById(R.id.tv_device_link).performClick(); // nothing chosen in the new list: nothing links
		Host.settle();
		// sb_device_id still holds the first sandbag's address, since the tap with nothing chosen
		// linked nothing.
		assertEquals(bag.getAddress(), new sPreferences(app).getSp().getString("sb_device_id", ""));
	}

	@Test
	public void linkingCancelledAfterTheChosenSandbagIsTappedAgain() throws Exception {
		DeviceLinkActivity link = linkChosenExercise(Host.sandbag("Sandbag-04", "AA:BB:CC:DD:EE:05"));
		((ListView) link.findViewById(R.id.lv_device)).performItemClick(null, 0, 0);
		link.findViewById(R.id.tv_device_linkimg_cancel).performClick();
		assertEquals(app.getString(R.string.tv_device_link), ((TextView) link.findViewById(R.id.tv_device_link)).getText().toString());
	}

	// ---- helpers ----

	/** The settings hub, and the screen one of its rows opens. */
	private static Activity open(int row) {
		// Each call starts a new settings hub and returns the screen its row opens.
		Host.start(SetActivity.class, new Intent()).findViewById(row).performClick();
		return Host.next();
	}

	private static void await(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 15000;
		while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.settle();
		}
		// Fails if the condition is still false after 15 s.
		assertTrue(ok.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> platforms() {
		// The user's platforms map, keyed by platform code.
		return (Map<String, Object>) State.user(me).get("platforms");
	}

	private static String name(String exerciseId) {
		// Exercise names come from backend data, so assertions follow whatever names it holds.
		return String.valueOf(State.find(State.list("exercises"), "id", exerciseId).get("name"));
	}

	/** An exercise's video and preview, downloaded. */
	private static void video(String exerciseId) throws Exception {
		new File(SD).mkdirs();
		for (String name : new String[] { exerciseId + ".mp4", exerciseId + "preview.mp4" }) {
			made.add(new File(SD + name));
			// Each file is recorded in made, then created empty.
			new FileOutputStream(SD + name).close();
		}
	}

	private static View row(Activity a, String name) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.id_exercisesRecyclerview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.exercises_name)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no attached row shows that name.
		throw new AssertionError("no row " + name);
	}

	/**
	 * Exercise 101 chosen in the library for one set (as ExercisesMoreActivity leaves it), then on the link screen:
	 * search, the named devices listed, the sandbag chosen and linked (/exercises/init, appBleService connecting).
	 */
	private DeviceLinkActivity linkChosenExercise(BluetoothDevice bag) throws Exception {
		video("101");
		sPreferences p = new sPreferences(app);
		// The preferences the library leaves: exercise 101, one set, and plan_isProgram 0.
		p.updateSp("m_number", "101");
		p.updateSp("m_exerciseName", name("101"));
		p.updateSp("m_exNumber", 1);
		p.updateSp("plan_isProgram", 0);
		DeviceLinkActivity link = Host.start(DeviceLinkActivity.class, new Intent());
		link.findViewById(R.id.tv_search).performClick();
		// The second device has no name, and the assertion below expects it to be left out of the
		// list.
		Host.advertise(bag, Host.sandbag(null, "AA:BB:CC:DD:EE:09"));
		ListView devices = (ListView) link.findViewById(R.id.lv_device);
		assertEquals(1, devices.getAdapter().getCount());
		devices.performItemClick(null, 0, 0);
		link.findViewById(R.id.tv_device_link).performClick();
		Host.settle();
		// Choosing and linking writes the sandbag's address to sb_device_id.
		assertEquals(bag.getAddress(), p.getSp().getString("sb_device_id", ""));
		Host.services();
		return link;
	}

	/** Plays the exercise on until the count shows n of 10. */
	private static void play(Activity video, int n) {
		TextView count = (TextView) video.findViewById(R.id.vertifyView);
		// At most 40 rounds of 500 ms, so up to 20 s of looper time.
		for (int i = 0; i < 40 && !count.getText().toString().contains("(" + n + "/10)"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Host.settle();
		}
		// The message is the count text at the moment of failure.
		assertTrue(count.getText().toString(), count.getText().toString().contains("(" + n + "/10)"));
	}

	/** A heart-rate notification whose 12 sample bytes (2..13) all have this force. */
	private static byte[] punch(int force) {
		byte[] b = new byte[14];
		// Arrays.fill stops before index 14, so bytes 2 to 13 take the force and bytes 0 and 1
		// stay zero.
		Arrays.fill(b, 2, 14, (byte) force);
		return b;
	}
}
