package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.net.httpUtil;
import com.allaren.wheelview.md5;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.State;

/** The home screen's four tabs: plans with the month figures, discover, the circle feed, messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the lists below the tab headers get rows
public class HomeTest {
	/**
	 * Two accounts of the seed. ME acts as user 1 and LILY as user 2, as State.pointsOf("1") and
	 * the profile extra "2" show. Both log in with PWD, which api() and the registration send
	 * through md5.MD5.
	 */
	static final String ME = "demo@sandbag.test", LILY = "13800000001", PWD = "abc123";

	@Before
	public void reset() {
		Backend.start(); // sets the server before httpUtil reads it
		// Runs before each test so posts, points and logins from an earlier test do not carry
		// over; some tests call it mid-test to expire a login.
		Backend.reset();
	}

	@Test
	public void plansTabListsCurrentPlans() throws Exception {
		// Plan 302 from the first of this month, so the plans tab has a current plan in its first
		// row.
		api(ME, "/programs/choose", "{programId:'302', startDate:'" + day(1) + "'}");
		Activity home = Host.login(ME, PWD);
		View row = row(home, R.id.id_recyclerview, 0);
		assertEquals("上肢力量强化", text(row, R.id.tv_plansName));
		// The trainer photo only asks for TrainerActivity; started() reads that intent without
		// starting it.
		row.findViewById(R.id.img_tHeadPhoto).performClick();
		assertEquals(TrainerActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void scoreAndCalorieChartsOpenWithTheMonthAndShare() throws Exception {
		// Day 1 has score 60 and 50 kcal; day 2 has score 80 and 70 kcal. The month figures
		// checked below match 70 as the mean of 60 and 80, and 120 as the sum 50 + 70.
		train(ME, 1, 60, 50);
		train(ME, 2, 80, 70);
		Activity home = Host.login(ME, PWD);
		// Read before any sharing, so the last check counts only the two shares below.
		int points = State.pointsOf("1");
		assertEquals("70", text(home, R.id.tv_score));
		assertEquals("120", text(home, R.id.tv_cal));

		home.findViewById(R.id.ll_score).performClick();
		Activity line = Host.next();
		assertTrue(line instanceof LineFragment);
		// The score chart's extremes are the two sessions' scores, 80 and 60.
		assertTrue(text(line, R.id.tv_max).endsWith("80"));
		assertTrue(text(line, R.id.tv_min).endsWith("60"));
		share(line);

		home.findViewById(R.id.ll_calories).performClick();
		Activity cal = Host.next();
		assertTrue(cal instanceof CalActivity);
		assertTrue(text(cal, R.id.tv_max).endsWith("70"));
		assertTrue(text(cal, R.id.tv_min).endsWith("120"));
		share(cal);
		// Each chart share adds 5 points: two shares give +10.
		assertEquals(points + 10, State.pointsOf("1"));
	}

	@Test
	public void rankingOrdersByCaloriesPagesAndOpensProfiles() throws Exception {
		// Calories set the order: Lily 200, ME 120, then u9 down to u0 with 19 down to 10.
		train(ME, 1, 60, 120);
		train(LILY, 1, 90, 200);
		for (int i = 0; i < 10; i++) { // ten more on the ranking: two pages
			String a = "u" + i + "@sandbag.test";
			httpUtil.queryStringForPost("/users/registration", new JSONObject("{email:'" + a + "', accountType:2, password:'" + md5.MD5(PWD)
					+ "', nickname:'u" + i + "'}"), false, null, null);
			train(a, 1, 50, 10 + i);
		}
		Activity home = Host.login(ME, PWD);
		// ME is second of twelve.
		assertEquals("2", text(home, R.id.tv_rank));
		home.findViewById(R.id.ll_rank).performClick();
		Activity rank = Host.next();
		assertTrue(rank instanceof RankActivity);
		View first = row(rank, R.id.id_exercisesRecyclerview, 0);
		assertEquals("Lily", text(first, R.id.exercises_name));
		assertEquals("120  Cal", text(row(rank, R.id.id_exercisesRecyclerview, 1), R.id.tv_strengthName));
		RecyclerView list = (RecyclerView) rank.findViewById(R.id.id_exercisesRecyclerview);
		// The first page holds 10 rows. Scrolling to the end loads the next page, where u0, lowest
		// at 10 kcal, is the twelfth row, position 11.
		assertEquals(10, list.getAdapter().getItemCount());
		list.smoothScrollBy(0, 1); // 滑到底: the next page
		Host.settle();
		assertEquals("u0", text(row(rank, R.id.id_exercisesRecyclerview, 11), R.id.exercises_name));
		int points = State.pointsOf("1");
		share(rank);
		// A ranking share adds 5 points.
		assertEquals(points + 5, State.pointsOf("1"));
		first.findViewById(R.id.cd_exercises).performClick();
		Intent profile = started();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		// The first row is Lily, so the profile extra carries her user id, 2.
		assertEquals("2", profile.getStringExtra("yujian_userId"));
	}

	@Test
	public void discoverTabShowsTheCatalogueAndOpensItsScreens() throws Exception {
		Activity home = Host.login(ME, PWD);
		assertEquals("拳击技巧", text(home, R.id.tv_ganhuo1));
		assertEquals("王教练", text(home, R.id.tv_trainer1));
		assertEquals("直拳", text(home, R.id.tv_ex1));
		home.findViewById(R.id.img_ganhuo2).performClick();
		assertEquals(ArticleMoreActivity.class.getName(), started().getComponent().getClassName());
		home.findViewById(R.id.img_trainer1).performClick();
		assertEquals(TrainerActivity.class.getName(), started().getComponent().getClassName());
		home.findViewById(R.id.img_ex4).performClick();
		assertEquals(ExercisesMoreActivity.class.getName(), started().getComponent().getClassName());
		((ViewPager) home.findViewById(R.id.vp)).getChildAt(0).performClick();
		// The banner pager's first child opens an article.
		assertEquals(ArticleActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void failedDiscoverReloadKeepsTheBannerTurning() throws Exception {
		Activity home = Host.login(ME, PWD);
		Backend.reset(); // the login expires
		Host.resume(home); // back on the home screen: the discover tab reloads
		// The reload fails on the expired login and the app asks for the login screen, which
		// Host.next starts.
		assertTrue(Host.next() instanceof LoginActivity);
		Thread.sleep(3500); // the banner's timer turns the pager on
		Host.settle();
		assertFalse(text(home, R.id.title).isEmpty()); // a banner's title, not a crash
	}

	@Test
	public void circleShowsNewestAndRecommendedAndWrites() throws Exception {
		// Four posts by Lily, p1 to p4, added to the seeded ones.
		for (int i = 1; i <= 4; i++)
			api(LILY, "/sociality/addArticle", "{content:'p" + i + "'}");
		Activity home = Host.login(ME, PWD);
		// ll_circle is the feed's empty view; it stays hidden while the feed has rows.
		assertEquals(View.GONE, home.findViewById(R.id.ll_circle).getVisibility());
		RecyclerView feed = (RecyclerView) home.findViewById(R.id.circleRecyclerview);
		// The feed loads 3 posts a page, newest first, so p4 leads.
		assertEquals(3, feed.getAdapter().getItemCount());
		assertEquals("p4", text(row(home, R.id.circleRecyclerview, 0), R.id.tv_content));
		feed.smoothScrollBy(0, 1); // 滑到底: the next page
		Host.settle();
		// After the second page there are 6 rows. Row 4 is not one of Lily's four, and its head
		// opens a trainer's profile.
		assertEquals(6, feed.getAdapter().getItemCount());
		assertEquals("女生练拳先练好站架和呼吸", text(row(home, R.id.circleRecyclerview, 4), R.id.tv_content));
		row(home, R.id.circleRecyclerview, 4).findViewById(R.id.img_circleHead).performClick();
		assertEquals("李教练", text(Host.next(), R.id.tv_trainerName));
		// Switching to recommended loads a grid of 2 items.
		home.findViewById(R.id.ll_recommended).performClick();
		Host.settle();
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.EsseenceRecyclerview);
		assertEquals(2, grid.getAdapter().getItemCount());
		row(home, R.id.EsseenceRecyclerview, 0).findViewById(R.id.img_dynamic).performClick();
		assertEquals(DetailActivity.class.getName(), started().getComponent().getClassName());
		home.findViewById(R.id.img_write).performClick();
		assertEquals(PostActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void likeThenUnlikeChangesTheCount() throws Exception {
		Activity home = Host.login(ME, PWD);
		// Row 1 starts at 0 likes: one tap likes it, a second unlikes it. Each check fetches the
		// row again after settle.
		row(home, R.id.circleRecyclerview, 1).findViewById(R.id.ll_zan).performClick();
		Host.settle();
		assertEquals("1", text(row(home, R.id.circleRecyclerview, 1), R.id.tv_zan));
		row(home, R.id.circleRecyclerview, 1).findViewById(R.id.ll_zan).performClick();
		Host.settle();
		assertEquals("0", text(row(home, R.id.circleRecyclerview, 1), R.id.tv_zan));
	}

	@Test
	public void deleteOwnPostReportAnothersAndShare() throws Exception {
		// Lily is logged in, so her own post 702 in row 1 takes a delete through the more button's
		// dialog, while 703 in row 0 takes a report.
		Activity home = Host.login(LILY, PWD);
		// 703 (a trainer's, no picture), 702 (Lily's), 701
		row(home, R.id.circleRecyclerview, 0).findViewById(R.id.ll_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Host.settle();
		assertEquals(home.getString(R.string.tv_jb), ShadowToast.getTextOfLatestToast());
		assertEquals("[2]", State.list("posts").get(2).get("accusedBy").toString());

		// Sharing a post to QQ adds 5 points for Lily.
		int points = State.pointsOf("2");
		row(home, R.id.circleRecyclerview, 0).findViewById(R.id.ll_forward).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
		Host.settle();
		assertEquals(points + 5, State.pointsOf("2"));
		// Also checks that nothing of the login went out with this share.
		sharedWithoutLogin();

		row(home, R.id.circleRecyclerview, 1).findViewById(R.id.ll_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Host.settle();
		// Deleting 702 leaves two of the three rows.
		assertEquals(home.getString(R.string.tv_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((RecyclerView) home.findViewById(R.id.circleRecyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void readingAMessageTypeClearsItsBadge() throws Exception {
		// Lily follows ME and mentions ME in a post, so both the follow badge and the mention
		// badge have one item.
		api(LILY, "/sociality/concern", "{concernedUserId:'1'}");
		api(LILY, "/sociality/addArticle", "{content:'@拳手小明', remindedUsers:'1'}");
		// A controller of its own, built from the intent home was started with, lets the test
		// pause and resume this home screen directly. Settle lets its message counts load.
		ActivityController<SandbagActivity> c = Robolectric.buildActivity(SandbagActivity.class, Host.login(ME, PWD).getIntent()).setup();
		Host.settle();
		Activity home = c.get();
		assertEquals("1", text(home.findViewById(R.id.img_newsgz), R.id.tv_newsgz));
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_newsgz).getVisibility());

		// Opening the follow messages marks them read. Pausing and resuming home reloads the
		// counts: the follow badge hides and the mention badge stays.
		home.findViewById(R.id.ll_newsgz).performClick();
		Activity read = Host.next();
		assertTrue(read instanceof NewsReadActivity);
		assertTrue(Host.texts(read).toString().contains("Lily"));
		c.pause().resume();
		Host.settle();
		assertEquals(View.GONE, home.findViewById(R.id.img_newsgz).getVisibility());
		assertEquals(home.getString(R.string.tv_gz), ((TextView) ((ViewGroup) home.findViewById(R.id.ll_newsgz)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_newsaite).getVisibility());

		// Over a second later Lily unfollows and follows again. That is a new follow, so after the
		// next resume the follow badge shows 1 again.
		Thread.sleep(1100);
		api(LILY, "/sociality/cancelConcern", "{concernedUserId:'1'}");
		api(LILY, "/sociality/concern", "{concernedUserId:'1'}");
		c.pause().resume();
		Host.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_newsgz).getVisibility());
		assertEquals("1", text(home, R.id.tv_newsgz));

		// Back from the read screen, the app opens home on page index 3, the messages tab. Opening
		// the follow messages now lists both follows.
		read.findViewById(R.id.ll_back).performClick();
		Activity back = Host.next();
		assertTrue(back instanceof SandbagActivity);
		assertEquals(3, ((ViewPager) back.findViewById(R.id.sandbag_pager)).getCurrentItem());
		back.findViewById(R.id.ll_newsgz).performClick();
		assertEquals(2, ((RecyclerView) Host.next().findViewById(R.id.id_recyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void emptyFollowedFeedShowsItsEmptyView() throws Exception {
		Activity home = Host.login(ME, PWD);
		// ME follows nobody, so the followed feed is empty and its empty view, ll_circle, shows.
		home.findViewById(R.id.ll_gzHead).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_circle).getVisibility());
		assertEquals(0, ((RecyclerView) home.findViewById(R.id.circleRecyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void expiredLoginSendsToLogin() throws Exception {
		Activity home = Host.login(ME, PWD);
		// The login expires before the tap on the system messages. The app goes to login, toasts
		// tv_also_login and finishes home.
		Backend.reset();
		home.findViewById(R.id.ll_newsxt).performClick();
		assertTrue(Host.next() instanceof LoginActivity);
		assertEquals(home.getString(R.string.tv_also_login), ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
	}

	// ---- helpers ----

	/** Calls the stand-in as the app does, logged in as account: the reply. */
	static JsonObject api(String account, String action, String json) throws Exception {
		// api() logs in again on every call, so each request carries a fresh userLoginId and
		// accessToken for that account.
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("account", account);
		login.put("password", md5.MD5(PWD));
		// The httpUtil calls return an array whose element 1 is the reply body.
		JsonObject u = JsonParser.parseString(httpUtil.allStringForGet(login, "/users/login", false, null, null)[1]).getAsJsonObject();
		String reply = httpUtil.queryStringForPost(action, new JSONObject(json), true, u.get("userLoginId").getAsString(),
				u.get("accessToken").getAsString())[1];
		JsonObject r = JsonParser.parseString(reply).getAsJsonObject();
		assertEquals(reply, 200, r.get("code").getAsInt());
		return r;
	}

	/** A day of this month as the app sends dates (ddMMyyyy). */
	static String day(int d) {
		// Two-digit day followed by this month and year: day(5) gives "05" followed by MMyyyy of
		// today.
		return String.format("%02d", d) + State.fmt("MMyyyy", new Date());
	}

	/** A training session on a day of this month, with one punch scored as the websocket scorer scores it. */
	static void train(String account, int d, int score, int kcal) throws Exception {
		// Starts a session of exercise 101 with 10 punches on that day. The reply's
		// exerciseInitDataId is the key under which State.addScore books the score and calories.
		String id = api(account, "/exercises/init", "{customExerciseId:'101', exerciseCount:10, exerciseDate:'" + day(d) + "'}")
				.get("exerciseInitDataId").getAsString();
		State.addScore(id, score, kcal);
	}

	/** Shares a chart screen to QQ from its share dialog. */
	static void share(Activity a) {
		// ll_fx opens the share dialog; QQ is chosen in it.
		a.findViewById(R.id.ll_fx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
		Host.settle();
		sharedWithoutLogin();
	}

	/** What went out to the platforms holds no part of the login. */
	static void sharedWithoutLogin() {
		for (ShadowLog.LogItem shared : ShadowLog.getLogsForTag("ShareSDK")) {
			// Any ShareSDK log message containing accessToken or userLoginId fails the test, with
			// that message shown.
			assertFalse(shared.msg, shared.msg.contains("accessToken") || shared.msg.contains("userLoginId"));
		}
	}

	/** The row view at position of a list on the screen. */
	static View row(Activity a, int listId, int position) {
		RecyclerView rv = (RecyclerView) a.findViewById(listId);
		// Scrolling and settling first lays out the row at position. Without it,
		// findViewHolderForAdapterPosition gives null for an off-screen row, and itemView throws.
		// The tall h2000dp screen keeps the rows the tests read laid out.
		rv.scrollToPosition(position);
		Host.settle();
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The activity the app asked for last (not started). */
	static Intent started() {
		Host.settle();
		// getNextStartedActivity takes the intent off the queue, so the next started() or
		// Host.next() sees the one after it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
