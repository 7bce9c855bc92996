/*
 * Robolectric tests that drive the plan and training screens end to end against an in-process
 * backend, which fresh() resets before every test. Each test clicks through real activities and
 * picks up the screen each click opens with Host.next, so the clicks must follow the order in
 * which the screens appear. The exercise videos for 101, 102 and 104 live under CARD and are
 * shared by all tests: fresh() deletes them and videos() writes small files with those names.
 * Player tests then read Host.players to learn which files and raw sounds were opened, and in what
 * order, while backend State shows sessions, points and other server-side effects.
 */
package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.allaren.pref.sPreferences;
import com.allaren.wgt.CalendarView2;
import com.db.chart.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.State;

/** Plans and training: catalogue, join, session hub, videos, plan and exercise sessions, results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlansTest {
	/**
	 * The folder where downloads land and where the players' data sources point; tests create and
	 * delete exercise videos here directly.
	 */
	private static final File CARD = new File("/sdcard/allaRen");

	@Before
	public void fresh() {
		// Clears the backend so joined plans, sessions and points from an earlier test do not
		// carry over.
		Backend.reset();
		// Each exercise id used below has a main video and a preview; deleting both gives every
		// test an empty card, which the download, Wi-Fi and missing-video tests depend on.
		for (String id : new String[] { "101", "102", "104" }) {
			new File(CARD, id + ".mp4").delete();
			new File(CARD, id + "preview.mp4").delete();
		}
	}

	@Test
	public void filterAndOpenPlan() {
		// Both plans are listed before any filter is chosen, so the later absence of one shows
		// that the filter took effect.
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.btn_addplan).performClick();
		Activity plans = Host.next();
		assertTrue(Host.texts(plans).containsAll(Arrays.asList("七日燃脂入门", "上肢力量强化")));
		// The strength category is chosen first, then the option at row 1 of the filter list; each
		// choice needs a settle before the plan list reflects it.
		plans.findViewById(R.id.ll_strength).performClick();
		Host.settle();
		row((RecyclerView) plans.findViewById(R.id.Recyclerview), 1).findViewById(R.id.tv_spinner).performClick(); // 中强度
		Host.settle();
		assertTrue(Host.texts(plans).contains("上肢力量强化"));
		assertFalse(Host.texts(plans).contains("七日燃脂入门"));
		// Row 0 of the filtered list is the one plan left; the plan is not joined, so tapping its
		// picture opens the detail.
		row((RecyclerView) plans.findViewById(R.id.id_planRecyclerview), 0).findViewById(R.id.pic).performClick();
		Activity detail = Host.next();
		assertTrue(detail instanceof FitnessPlansActivity);
		List<String> shown = Host.texts(detail);
		assertTrue(shown.contains("上肢力量强化"));
		assertTrue(shown.containsAll(Arrays.asList(day(detail, 1), day(detail, 2))));
		((ExpandableListView) detail.findViewById(R.id.content_view)).expandGroup(0);
		Host.settle();
		assertTrue(Host.texts(detail).contains(detail.getString(R.string.wgt_group_num, "3"))); // 3 sets of 10
	}

	@Test
	public void joinPlanFromCalendarThenHomeShowsIt() {
		Activity home = joinToday();
		assertTrue(home instanceof SandbagActivity);
		assertTrue(Host.texts(home).contains("七日燃脂入门"));
	}

	@Test
	public void joinedPlanOpensTheHubNotTheDetail() {
		Activity home = joinToday();
		home.findViewById(R.id.btn_addplans).performClick();
		Activity plans = Host.next();
		// After joining, row 0 of the catalogue is the joined plan and carries the joined label;
		// tapping it opens StartPlansActivity, unlike the unjoined plan in filterAndOpenPlan.
		View joined = row((RecyclerView) plans.findViewById(R.id.id_planRecyclerview), 0);
		assertEquals(plans.getString(R.string.tv_isPlans), ((TextView) joined.findViewById(R.id.tv_isPlans)).getText().toString());
		joined.findViewById(R.id.pic).performClick();
		assertTrue(Host.next() instanceof StartPlansActivity);
	}

	@Test
	public void downloadDayVideosThenFilesThere() throws Exception {
		Activity hub = hub();
		// A fresh hub shows zero of three days done and the day's two exercises.
		assertTrue(Host.texts(hub).containsAll(Arrays.asList("0/3" + hub.getString(R.string.tv_day), "直拳", "勾拳")));
		videos("101"); // the main video of 101 without its preview
		// Exercise 101 is now partly on the card and 102 not at all; with this mix the download
		// question below expects the number 2.
		new File(CARD, "101preview.mp4").delete();
		// The download question only appears on Wi-Fi; noWifiNoDownload covers the other branch.
		Host.wifi();
		hub.findViewById(R.id.btn_addplans).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(hub.getString(R.string.con) + 2 + hub.getString(R.string.video),
				((TextView) ask.findViewById(R.id.tv_video_download_ask)).getText().toString());
		ask.findViewById(R.id.tv_yes).performClick();
		// The dialog shown right after the yes is the progress dialog; the test knows the download
		// finished when it closes, within await's 20 s.
		final Dialog load = ShadowDialog.getLatestDialog();
		await(() -> !load.isShowing());
		assertFalse(load.isShowing());
		// All four files must exist with content, including 101.mp4, which was already there.
		for (String f : new String[] { "101.mp4", "101preview.mp4", "102.mp4", "102preview.mp4" }) {
			assertTrue(f, new File(CARD, f).length() > 0);
		}

		// Second round: one missing file whose server copy is gone makes the download fail, which
		// is reported by a toast.
		new File(CARD, "102preview.mp4").delete();
		State.files.put("/sandbag/videos/102preview.mp4", null); // lost on the server
		hub.findViewById(R.id.btn_addplans).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		final Dialog failing = ShadowDialog.getLatestDialog();
		await(() -> !failing.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noWifiNoDownload() {
		Activity hub = hub();
		hub.findViewById(R.id.btn_addplans).performClick();
		Dialog notice = ShadowDialog.getLatestDialog(); // the not-on-Wi-Fi notice, not the download question
		assertNull(notice.findViewById(R.id.tv_video_download_ask));
		notice.findViewById(R.id.tv_yes).performClick();
		Host.settle();
		// Confirming the notice downloads nothing and opens no screen.
		assertFalse(new File(CARD, "101.mp4").exists() || new File(CARD, "102.mp4").exists());
		assertNull(Host.next());
	}

	@Test
	public void planCalendarThenCancelThePlan() {
		Activity hub = hub();
		// The plan menu in the hub offers both reading the plan's calendar and cancelling the
		// plan; each path starts from the same tap.
		hub.findViewById(R.id.ll_imagePlan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_read).performClick();
		Activity calendar = Host.next();
		assertTrue(calendar instanceof CalendarPlanActivity);
		assertTrue(Host.texts(calendar).contains("七日燃脂入门"));

		hub.findViewById(R.id.ll_imagePlan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancelPlan).performClick();
		// Cancelling needs a confirming tap; afterwards home no longer lists the plan and shows
		// the add-plan button again.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Activity home = Host.next();
		assertTrue(home instanceof SandbagActivity);
		assertFalse(Host.texts(home).contains("七日燃脂入门"));
		assertTrue(home.findViewById(R.id.btn_addplan).isShown());
	}

	@Test
	public void playPlanDayToItsResult() throws Exception {
		Host.media(100);
		Activity hub = hub();
		// Both exercises' files are on the card, so the hub goes to playing instead of asking to
		// download.
		videos("101", "102");
		hub.findViewById(R.id.btn_addplans).performClick();
		Activity link = Host.next(); // no device linked: the link screen, then play without it
		assertTrue(link instanceof DeviceLinkActivity);
		// ll_pass skips linking, and the dialog's ok confirms playing without a device.
		link.findViewById(R.id.ll_pass).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		Activity player = Host.next();
		assertTrue(player instanceof VideoPlanActivity);
		// Host.surface is called before time is advanced, so the player has its surface when
		// playback runs.
		Host.surface((SurfaceView) player.findViewById(R.id.sv_play));
		Host.elapse(20000);
		assertEquals(player.getString(R.string.tv_wancheng) + "(10/10)", text(player, R.id.vertifyView));
		List<Integer> counts = sounds(); // when the result is asked for
		Activity result = Host.next();
		assertTrue(result instanceof ExScorePlanActivity);
		assertTrue(Host.texts(result).containsAll(Arrays.asList("七日燃脂入门", result.getString(R.string.tv_mokuaimeilian))));
		assertTrue(State.training.isEmpty()); // without the device no session is started for a score
		// Each exercise's preview plays before its main clip, and 101 plays before 102.
		assertEquals(Arrays.asList("101preview", "101", "102preview", "102"), videosPlayed("101preview", "101", "102preview", "102"));
		// The first raw sound is the background music; the rest are voice counts.
		assertEquals(R.raw.bensound_dance, (int) counts.remove(0));
		assertEquals(30, counts.size()); // 10 x 2 for 101, 10 x 1 for 102, counted in the women's voice
		// Indices 19 and 29 are the last counts of 101's twenty and 102's ten, so 101 is counted
		// up to 20 and 102 counts again from the start, ending at 10.
		assertEquals(R.raw.w20, (int) counts.get(19));
		assertEquals(R.raw.w10, (int) counts.get(29));
	}

	@Test
	public void linkedDeviceStartsEachExerciseAndTheDayCounts() throws Exception {
		Host.media(100);
		Activity hub = hub();
		videos("101", "102");
		sPreferences prefs = new sPreferences(hub);
		prefs.updateSp("sb_device_islinking", true); // as the device service keeps its link
		prefs.updateSp("ex_not_rp", 1); // as the link screen leaves it after linking
		// Bluetooth is switched on in the shadow adapter; with the two preferences above, the hub
		// then opens the player directly instead of DeviceLinkActivity.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		hub.findViewById(R.id.btn_addplans).performClick();
		Activity player = Host.next();
		assertTrue(player instanceof VideoPlanActivity);
		Host.surface((SurfaceView) player.findViewById(R.id.sv_play));
		Host.elapse(20000);
		assertTrue(Host.next() instanceof ExScorePlanActivity);
		assertEquals(2, State.training.size()); // a session started for each exercise
		// Reopening the hub with its original intent reads the progress back: one of three days is
		// now done.
		Activity again = Host.start(StartPlansActivity.class, hub.getIntent());
		assertTrue(Host.texts(again).contains("1/3" + hub.getString(R.string.tv_day)));
	}

	@Test
	public void planScoreChartShareThenHome() {
		Activity hub = hub();
		// The hub's intent carries the joined plan's trainee program id, which the share below
		// must include.
		String traineeProgramId = hub.getIntent().getStringExtra("yujian_traineeProgramId");
		// the device's scores of a plan day, as the plan result screen hands them to the chart
		Intent scores = new Intent().putStringArrayListExtra("m_listName", new ArrayList<String>(Arrays.asList("直拳", "勾拳")))
				.putStringArrayListExtra("m_listScore", new ArrayList<String>(Arrays.asList("80分", "95分")));
		// ScoreActivity is started directly with the two lists, so no device is needed; names and
		// scores pair by index.
		Activity chart = Host.start(ScoreActivity.class, scores);
		// Point 1 of the first line set is the second score, the 95 taken from "95分".
		assertEquals(95f, ((LineChartView) chart.findViewById(R.id.linechart3)).getData().get(0).getValue(1), 0f);
		// The points of user 1 are read before sharing, so the test checks only that they grew,
		// not by how much.
		int points = State.pointsOf("1");
		chart.findViewById(R.id.ll_fx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
		Host.settle();
		assertTrue(State.pointsOf("1") > points);
		// Share parameters are logged under the ShareSDK tag, and the first entry must name the
		// plan.
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("traineeProgramId=" + traineeProgramId));
		HomeTest.sharedWithoutLogin();
		chart.findViewById(R.id.ll_back).performClick();
		assertTrue(Host.next() instanceof SandbagActivity);
	}

	@Test
	public void playOneExerciseToItsResult() {
		Host.media(100);
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.ll_moreExercises).performClick();
		Activity library = Host.next();
		assertTrue(library instanceof ExercisesMoreActivity);
		// Wi-Fi is on before the tap, so the tap asks to download instead of showing the notice.
		Host.wifi();
		row((RecyclerView) library.findViewById(R.id.id_exercisesRecyclerview), 0).findViewById(R.id.cd_exercises).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick(); // download 直拳
		final Dialog load = ShadowDialog.getLatestDialog();
		// When the files are in place, the progress dialog gives way to the count dialog, so the
		// loop waits for a different latest dialog rather than for the progress dialog to close.
		await(() -> ShadowDialog.getLatestDialog() != load);
		assertTrue(new File(CARD, "101preview.mp4").exists());
		Dialog count = ShadowDialog.getLatestDialog(); // the count dialog opens once the videos are there
		// One tap on ll_adds before confirming; the 2 x 10 counts checked at the end rely on it.
		count.findViewById(R.id.ll_adds).performClick();
		count.findViewById(R.id.ll_ok).performClick();
		Activity link = Host.next();
		assertTrue(link instanceof DeviceLinkActivity);
		link.findViewById(R.id.ll_pass).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		Activity player = Host.next();
		assertTrue(player instanceof VideoActivity);
		Host.surface((SurfaceView) player.findViewById(R.id.sv_play));
		Host.elapse(20000);
		List<Integer> sounds = sounds(); // when the result is asked for
		Activity result = Host.next();
		assertTrue(result instanceof ExScoreActivity);
		assertTrue(Host.texts(result).containsAll(Arrays.asList("直拳", "2s", result.getString(R.string.tv_mokuaimeilian))));
		assertTrue(State.training.isEmpty());
		assertEquals(1 + 20, sounds.size()); // the music and 2 x 10 counts
	}

	@Test
	public void musicChoiceReadByPlayer() throws Exception {
		Host.media(100);
		Activity music = Host.start(MusicActivity.class, new Intent());
		music.findViewById(R.id.iv_next).performClick(); // the second track
		music.findViewById(R.id.img_next).performClick(); // the men's voice
		// Players opened on the music screen are dropped, so sounds() below reflects only the
		// exercise player.
		Host.players.clear();
		videos("104");
		// VideoActivity takes the exercise from the m_number preference, so an empty intent is
		// enough to start it.
		new sPreferences(music).updateSp("m_number", "104"); // the exercise chosen in the library
		Activity player = Host.start(VideoActivity.class, new Intent());
		Host.surface((SurfaceView) player.findViewById(R.id.sv_play));
		Host.elapse(20000);
		List<Integer> sounds = sounds();
		assertEquals(R.raw.bensound_moose, (int) sounds.get(0));
		assertEquals(R.raw.m1, (int) sounds.get(1));
	}

	@Test
	public void musicScreenDuringAnExerciseThenBackResumesWithTheChoice() throws Exception {
		Host.media(100);
		videos("104");
		new sPreferences(RuntimeEnvironment.getApplication()).updateSp("m_number", "104");
		Activity player = Host.start(VideoActivity.class, new Intent());
		SurfaceView sv = (SurfaceView) player.findViewById(R.id.sv_play);
		Host.surface(sv);
		Host.elapse(350); // the preview, then the exercise's clip
		String done = text(player, R.id.vertifyView); // e.g. 完成(2/10)
		// For a text ending "(2/10)" the substring between '(' and '/' is "2", so left is 8
		// repetitions still to be counted.
		int left = 10 - Integer.parseInt(done.substring(done.indexOf('(') + 1, done.indexOf('/')));
		player.findViewById(R.id.rl_music).performClick();
		// The player's surface is reported destroyed while the music screen covers it; a resume
		// and a new surface bring playback back below.
		Host.surfaceGone(sv); // covered by the music screen
		Activity music = Host.next();
		assertTrue(music instanceof MusicActivity);
		music.findViewById(R.id.iv_next).performClick(); // the second track
		music.findViewById(R.id.img_next).performClick(); // the men's voice
		music.findViewById(R.id.img_back).performClick();
		// Sounds played before the change are dropped, so only the counts after resuming are
		// checked.
		Host.players.clear();
		Host.resume(player);
		Host.surface(sv);
		Host.elapse(20000);
		assertEquals(player.getString(R.string.tv_wancheng) + "(10/10)", text(player, R.id.vertifyView));
		List<Integer> sounds = sounds();
		assertTrue(Host.next() instanceof ExScoreActivity);
		assertEquals(R.raw.bensound_moose, (int) sounds.remove(0));
		assertEquals(left, sounds.size()); // each repetition left counted once, in the men's voice
		// The last remaining repetition is counted as ten in the men's voice.
		assertEquals(R.raw.m10, (int) sounds.get(left - 1));
	}

	@Test
	public void tapOnAnExerciseWhoseVideoIsMissing() {
		Host.media(100);
		new sPreferences(RuntimeEnvironment.getApplication()).updateSp("m_number", "104"); // not on the card
		Activity player = Host.start(VideoActivity.class, new Intent());
		Host.surface((SurfaceView) player.findViewById(R.id.sv_play));
		player.findViewById(R.id.sv_play).performClick(); // no clip playing: asks to play on
		// The player stays open rather than finishing when the tap finds nothing to play.
		assertFalse(player.isFinishing());
	}

	// ---- helpers ----

	/** Logs in and joins plan 301 from today through its detail and the calendar; the home screen shown after. */
	private static Activity joinToday() {
		// Login must land on home before the detail of plan 301 is started directly by intent.
		assertTrue(Host.login("demo@sandbag.test", "abc123") instanceof SandbagActivity);
		Activity detail = Host.start(FitnessPlansActivity.class, new Intent().putExtra("yujian_programId", "301"));
		detail.findViewById(R.id.btn_addplans).performClick();
		Activity calendar = Host.next();
		assertTrue(calendar instanceof CalendarActivity);
		// Today's cell must be chosen before join; tapDay works out where it is drawn.
		tapDay((CalendarView2) calendar.findViewById(R.id.calendarView), new Date());
		calendar.findViewById(R.id.btn_join).performClick();
		return Host.next();
	}

	/** Plan 301 joined today; its session hub opened from the home screen. */
	private static Activity hub() {
		Activity home = joinToday();
		// On home, row 0 of the list is the plan just joined.
		row((RecyclerView) home.findViewById(R.id.id_recyclerview), 0).findViewById(R.id.pic).performClick();
		Activity hub = Host.next();
		assertTrue(hub instanceof StartPlansActivity);
		return hub;
	}

	/** The videos of these exercises as a download leaves them on the card. */
	private static void videos(String... ids) throws Exception {
		// mkdirs because the folder may not exist yet on a fresh card.
		CARD.mkdirs();
		for (String id : ids) {
			for (String f : new String[] { id + ".mp4", id + "preview.mp4" }) {
				FileOutputStream out = new FileOutputStream(new File(CARD, f));
				// Eight fixed bytes, so each file has a nonzero length, as the download test
				// requires of a finished file.
				out.write(new byte[] { 0, 0, 0, 8, 'm', 'd', 'a', 't' });
				out.close();
			}
		}
	}

	/** Which of the card's videos the players opened, in order. */
	private static List<String> videosPlayed(String... names) {
		List<String> out = new ArrayList<String>();
		for (ShadowMediaPlayer p : Host.players) {
			for (String n : names) {
				// A player matches a name when its data source equals that file's DataSource;
				// names no player opened are left out, and a name appears once for each player
				// that opened it.
				if (DataSource.toDataSource(new File(CARD, n + ".mp4").getAbsolutePath()).equals(p.getDataSource())) {
					out.add(n);
				}
			}
		}
		return out;
	}

	/** The raw sounds the players played (music and voice counts), in order. */
	private static List<Integer> sounds() {
		List<Integer> out = new ArrayList<Integer>();
		for (ShadowMediaPlayer p : Host.players) {
			// Players set up from a file path report a resource id of 0 and are skipped, so only
			// raw resources are collected.
			if (p.getSourceResId() != 0) {
				out.add(p.getSourceResId());
			}
		}
		return out;
	}

	private static String day(Activity a, int n) {
		// The day label as the detail screen formats it, with n passed as text.
		return a.getString(R.string.wgt_day_no, String.valueOf(n));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		// Keeps settling until the condition holds or 20 s of wall time pass; it does not fail on
		// timeout, so callers assert afterwards where it matters.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.settle();
		}
	}

	/** Taps the calendar's cell of a day (the host draws the view first, as the window would). */
	private static void tapDay(CalendarView2 v, Date day) {
		int w = v.getWidth(), h = v.getHeight();
		float d = v.getResources().getDisplayMetrics().density;
		// Drawing once into a bitmap of the view's size mirrors the window's first draw before the
		// touch is sent.
		v.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1's cell index is its weekday with Monday as 1 and Sunday as 7; e.g. a month
		// starting on Wednesday gives 3, so the 10th is index 3 + 10 - 1 = 12, column 5 of row 1.
		int index = (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1) + dayOfMonth - 1;
		// The touch lands at the middle of the cell, with a 30 dp band at the top, six rows
		// sharing the rest of the height and seven equal columns.
		float x = (index % 7 + 0.5f) * w / 7f, y = 30 * d + (index / 7 + 0.5f) * (h - 30 * d) / 6f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The row at a position of a list, laid out. */
	private static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, so a
		// missing row throws here instead of returning null.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
