package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import com.allaren.pref.sPreferences;
import com.allaren.wheelview.WheelView;

import backend.Backend;
import backend.State;

/** The points mall (exchange, lottery, history, prizes, shipping address) and the trainers. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void fresh() {
		Backend.reset();
		// Lily (user 2): 95 points in the seed's history
		Host.login("13800000001", "abc123");
	}

	@Test
	public void exchangeChangesBalanceHistoryAndPrizes() throws Exception {
		// The region file comes first, because the last tap opens the address screen.
		regions();
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		assertEquals("95", text(mall, R.id.tv_my_points));
		// Row 0 is 601 and costs 50. The confirm dialog names it, ok exchanges it, and the second
		// dialog is closed with cancel. 95 − 50 leaves 45 points and one prize.
		row(mall, R.id.id_recyclerview, 0).findViewById(R.id.btn_status).performClick();
		assertEquals(mall.getString(R.string.tv_change) + "拳击绷带", dialogText());
		top().findViewById(R.id.ll_ok).performClick();
		assertEquals(mall.getString(R.string.tv_rh), dialogText());
		top().findViewById(R.id.ll_cancel).performClick();
		Host.settle();
		assertEquals("45", text(mall, R.id.tv_my_points));
		assertEquals("1", text(mall, R.id.tv_prizeNum));
		// The exchanged row's title now shows tv_points_exchange.
		assertEquals(mall.getString(R.string.tv_points_exchange), text(row(mall, R.id.id_recyclerview, 0), R.id.tv_title));

		mall.findViewById(R.id.ll_myPoint).performClick();
		// The history screen lists the exchange with its -50 and its day.
		List<String> history = Host.texts(Host.next());
		assertTrue(history.toString(), history.contains("兑换 拳击绷带") && history.contains("-50") && history.contains("2024-03-20"));
		mall.findViewById(R.id.ll_prize).performClick();
		Activity mine = Host.next();
		List<String> prizes = Host.texts(mine);
		// The new prize has no address yet and shows its value, 50.
		assertTrue(prizes.toString(), prizes.contains("拳击绷带") && prizes.contains(mall.getString(R.string.tv_address_not))
				&& prizes.contains(mall.getString(R.string.tv_value) + "50"));
		row(mine, R.id.prizesRecyclerview, 0).findViewById(R.id.btn_status).performClick();
		// The prize's status button opens the address screen.
		assertTrue(Host.next() instanceof PointsGoodsActivity);
	}

	@Test
	public void pointTasksAreListed() {
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		mall.findViewById(R.id.ll_task).performClick();
		List<String> tasks = Host.texts(Host.next());
		// The task list shows the sharing task and its +25.
		assertTrue(tasks.toString(), tasks.contains("分享到社交平台") && tasks.contains("+25"));
	}

	@Test
	public void lotteryWinsFromTheDetailScreenThenLosesFromTheList() {
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		// rows: exchange 601, 602, 605, then lottery 603 (won half the time; the stand-in's draws start 36, 64 ...)
		row(mall, R.id.id_recyclerview, 3).findViewById(R.id.ll_points).performClick();
		Activity detail = Host.next();
		assertEquals("专业拳套", text(detail, R.id.tv_set));
		assertEquals(detail.getString(R.string.tv_try_luck), text(detail, R.id.btn_ruihuan));
		// A draw costs 10 points: 95 becomes 85 on this win and 75 after the losing draw below.
		detail.findViewById(R.id.btn_ruihuan).performClick();
		assertEquals(detail.getString(R.string.tv_wanshan), dialogText());
		assertEquals(85, State.pointsOf("2"));
		// One point record for 603 after the win; the losing draw below leaves that count at 1.
		assertEquals(1, State.where(State.points, "commodityId", "603").size());

		// From the list, the draw goes through the row's status button.
		row(mall, R.id.id_recyclerview, 3).findViewById(R.id.btn_status).performClick();
		assertEquals(mall.getString(R.string.tv_not_prize), dialogText());
		assertEquals(75, State.pointsOf("2"));
		assertEquals(1, State.where(State.points, "commodityId", "603").size());
	}

	@Test
	public void addressSetWithTheWheelsIsSavedThenConfirmedOnTheNextExchange() throws Exception {
		regions();
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		// Exchanging 601, then ok on the confirm dialog and ok on the second dialog, opens the
		// address screen.
		row(mall, R.id.id_recyclerview, 0).findViewById(R.id.btn_status).performClick();
		top().findViewById(R.id.ll_ok).performClick();
		Host.settle();
		top().findViewById(R.id.ll_ok).performClick();
		Activity goods = Host.next();
		// Each edit() returns the address screen the app opens again, so goods is replaced each
		// time.
		goods = edit(goods, R.id.ll_Name, "李丽");
		goods = edit(goods, R.id.ll_phone, "13912345678");
		goods = edit(goods, R.id.ll_address, "中关村大街1号");
		// ll_area shows the wheels. Province item 1 with district item 1 reads as the area below
		// and saves codes 110000, 110100 and 110108.
		goods.findViewById(R.id.ll_area).performClick();
		((WheelView) goods.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) goods.findViewById(R.id.id_district)).setCurrentItem(1);
		assertEquals("北京市北京市海淀区", text(goods, R.id.tv_area));
		goods.findViewById(R.id.btn_confirm).performClick();
		Host.settle();
		assertEquals(goods.getString(R.string.tv_add_success), ShadowToast.getTextOfLatestToast());
		// A saved address toasts tv_add_success and closes the screen.
		assertTrue(goods.isFinishing());
		Map<String, Object> a = State.addresses.get(0);
		assertEquals("李丽|13912345678|中关村大街1号|110000|110100|110108", a.get("shipmentPerson") + "|" + a.get("contactTel") + "|"
				+ a.get("shipmentAddress") + "|" + a.get("provinceCode") + "|" + a.get("cityCode") + "|" + a.get("districtCode"));

		// the next prize (a lottery win on the item's own screen) offers that address; confirming saves it for the new deal
		row(mall, R.id.id_recyclerview, 3).findViewById(R.id.ll_points).performClick();
		Activity detail = Host.next();
		detail.findViewById(R.id.btn_ruihuan).performClick();
		// The confirm dialog offers the saved street. Ok leads to the success dialog, and ok again
		// opens the prize list.
		assertTrue(Host.texts(top()).toString(), Host.texts(top()).contains("中关村大街1号"));
		top().findViewById(R.id.ll_ok).performClick();
		assertEquals(detail.getString(R.string.tv_point_success), dialogText());
		top().findViewById(R.id.ll_ok).performClick();
		List<String> prizes = Host.texts(Host.next());
		// Confirming stores the address again for the new deal: 2 address records, and both prizes
		// show tv_not_deliver.
		assertEquals(2, State.addresses.size());
		assertEquals(prizes.toString(), 2, java.util.Collections.frequency(prizes, detail.getString(R.string.tv_not_deliver)));
	}

	@Test
	public void englishRegionsGiveTheCodesToSave() throws Exception {
		regions();
		sPreferences sp = new sPreferences(RuntimeEnvironment.getApplication());
		// Language 2 gives the English region names checked below.
		sp.updateSp("i_language", 2);
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		row(mall, R.id.id_recyclerview, 0).findViewById(R.id.btn_status).performClick();
		top().findViewById(R.id.ll_ok).performClick();
		Host.settle();
		top().findViewById(R.id.ll_ok).performClick();
		// Name, phone and street go straight into the preferences before Host.next starts the
		// address screen, so no edit() is needed.
		sp.updateSp("m_shipmentPerson", "Lily");
		sp.updateSp("m_contactTel", "13912345678");
		sp.updateSp("m_shipmentAddress", "1 Keji Road");
		Activity goods = Host.next();
		((WheelView) goods.findViewById(R.id.id_district)).setCurrentItem(1);
		// District item 1, with the province and city wheels as they open, gives this area and
		// city code 440300.
		assertEquals("GuangdongShenzhenFutian", text(goods, R.id.tv_area));
		goods.findViewById(R.id.btn_confirm).performClick();
		Host.settle();
		assertEquals(goods.getString(R.string.tv_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals("440300", State.addresses.get(0).get("cityCode"));
	}

	@Test
	public void tooFewPointsAndNoStockAreRefused() {
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		row(mall, R.id.id_recyclerview, 1).findViewById(R.id.btn_status).performClick(); // 602: 100 points
		// 602 needs 100 points and Lily has 95, so tv_redeem refuses it.
		assertEquals(mall.getString(R.string.tv_redeem), dialogText());
		row(mall, R.id.id_recyclerview, 2).findViewById(R.id.btn_status).performClick(); // 605: none left
		assertEquals(mall.getString(R.string.tv_gone_prize), dialogText());
		row(mall, R.id.id_recyclerview, 1).findViewById(R.id.ll_points).performClick();
		Activity detail = Host.next();
		// The detail screen's button already reads jifen_buzu, and tapping it refuses the same
		// way; the balance stays 95.
		assertEquals(detail.getString(R.string.jifen_buzu), text(detail, R.id.btn_ruihuan));
		detail.findViewById(R.id.btn_ruihuan).performClick();
		assertEquals(detail.getString(R.string.tv_redeem), dialogText());
		assertEquals(95, State.pointsOf("2"));
	}

	@Test
	public void expiredLoginOnAnExchangeOpensLogin() {
		PointActivity mall = Host.start(PointActivity.class, new Intent());
		// Clearing every token expires the login. The exchange then toasts tv_also_login and opens
		// the login screen.
		State.tokens.clear();
		row(mall, R.id.id_recyclerview, 0).findViewById(R.id.btn_status).performClick();
		top().findViewById(R.id.ll_ok).performClick();
		Host.settle();
		assertEquals(mall.getString(R.string.tv_also_login), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.next() instanceof LoginActivity);
	}

	@Test
	public void emptyOrMalformedAddressFieldsAreRefused() throws Exception {
		new File("/sdcard/allaRen/geogInfo.txt").delete(); // the start could not fetch the regions
		Activity none = Host.start(PointsGoodsActivity.class, new Intent());
		// Without the region file, the address screen finishes at once with err_geog.
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.err_geog), ShadowToast.getTextOfLatestToast());
		regions();
		Activity goods = Host.start(PointsGoodsActivity.class, new Intent());
		goods.findViewById(R.id.btn_confirm).performClick();
		// The checks run in order: an empty form gives tv_com_con, and a name alone gives
		// tv_imp_num.
		assertEquals(goods.getString(R.string.tv_com_con), ShadowToast.getTextOfLatestToast());
		goods = edit(goods, R.id.ll_Name, "李丽");
		goods.findViewById(R.id.btn_confirm).performClick();
		assertEquals(goods.getString(R.string.tv_imp_num), ShadowToast.getTextOfLatestToast());
		goods.findViewById(R.id.ll_phone).performClick();
		Activity change = Host.next();
		((EditText) change.findViewById(R.id.et_nickName)).setText("12345");
		change.findViewById(R.id.ll_back).performClick();
		// A 5-digit phone is refused on back with tv_num_wrong, and no screen is asked for.
		assertEquals(change.getString(R.string.tv_num_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(Host.next());
		// A fresh address screen now asks for the street. With the street filled it reports the
		// number as wrong, and no address is saved.
		goods = Host.start(PointsGoodsActivity.class, new Intent());
		goods.findViewById(R.id.btn_confirm).performClick();
		assertEquals(goods.getString(R.string.tv_imp_add), ShadowToast.getTextOfLatestToast());
		goods = edit(goods, R.id.ll_address, "中关村大街1号");
		goods.findViewById(R.id.btn_confirm).performClick();
		assertEquals(goods.getString(R.string.tv_num_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(State.addresses.isEmpty());
	}

	@Test
	public void trainersByDistanceFromTheDevice() {
		Host.location(39.93, 116.45); // Beijing
		Activity list = Host.start(TrainersMoreActivity.class, new Intent());
		assertEquals("王教练", text(row(list, R.id.id_trainersRecyclerview, 0), R.id.trainer_name)); // most students first
		// ll_rank opens the sort choices; option row 1 sorts by distance from the device.
		list.findViewById(R.id.ll_rank).performClick();
		row(list, R.id.Recyclerview, 1).findViewById(R.id.tv_spinner).performClick();
		// the fix comes through the location stand-in's own thread, which settle() does not see
		for (int i = 0; i < 100 && new sPreferences(list).getSp().getString("m_coordinate", "").isEmpty(); i++) {
			Host.settle();
		}
		Host.settle();
		View first = row(list, R.id.id_trainersRecyclerview, 0);
		// Sorted by distance, 张教练 comes first, with a distance of digits, one decimal and km, such
		// as 3.2km.
		assertEquals("张教练", text(first, R.id.trainer_name));
		assertTrue(text(first, R.id.tv_distance), text(first, R.id.tv_distance).matches("\\d+\\.\\dkm"));
		first.findViewById(R.id.cd_trainers).performClick();
		Activity profile = Host.next();
		assertEquals("张教练", text(profile, R.id.tv_trainerName));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSexWithNoTrainersThenOneWithTrainersShowsTheList() {
		((List<Map<String, Object>>) State.seed.get("trainers")).removeIf(t -> ((Number) t.get("gender")).intValue() == 1);
		// With the seed's gender-1 trainers removed, option row 2 lists none. Choosing option row
		// 1 afterwards must show the list again.
		Activity list = Host.start(TrainersMoreActivity.class, new Intent());
		list.findViewById(R.id.ll_sex).performClick();
		row(list, R.id.Recyclerview, 2).findViewById(R.id.tv_spinner).performClick(); // women: none
		Host.settle();
		list.findViewById(R.id.ll_sex).performClick();
		row(list, R.id.Recyclerview, 1).findViewById(R.id.tv_spinner).performClick(); // men
		Host.settle();
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("王教练"));
	}

	@Test
	public void profileShowsItsTabsAndCounts() {
		Activity profile = trainer("201");
		assertEquals("王教练", text(profile, R.id.tv_trainerName));
		// Trainer 201 has 12 students.
		assertEquals("12", text(profile, R.id.tv_xy));
		assertEquals("13900000201", text(profile, R.id.tv_phone));
		// The first tap on tv_plans lists plan 301, public, and plan 303, marked tv_siren, and the
		// intro shows. After the second tap both plan names are among the visible texts.
		profile.findViewById(R.id.tv_plans).performClick();
		Host.settle();
		assertNotNull(row(profile, R.id.id_plansRecyclerview, 0).findViewById(R.id.tv_trainerPrograms)); // 301, public
		assertEquals(profile.getString(R.string.tv_siren), text(row(profile, R.id.id_plansRecyclerview, 1), R.id.tv_trainerPrograms)); // 303, private
		assertTrue(Host.texts(profile).contains("前职业拳击手，十年执教经验"));
		profile.findViewById(R.id.tv_plans).performClick();
		Host.settle();
		List<String> plans = Host.texts(profile);
		assertTrue(plans.toString(), plans.contains("七日燃脂入门") && plans.contains("核心爆发私教课"));
		profile.findViewById(R.id.tv_dynamic).performClick();
		Host.settle();
		RecyclerView posts = (RecyclerView) profile.findViewById(R.id.id_dynamicRecyclerview);
		// One post, 701, whose picture opens its detail.
		assertEquals(1, posts.getAdapter().getItemCount());
		row(profile, R.id.id_dynamicRecyclerview, 0).findViewById(R.id.img_dynamic).performClick();
		assertEquals("701", Host.next().getIntent().getStringExtra("yujian_articleDetail"));
		profile.findViewById(R.id.ll_xy).performClick();
		Activity students = Host.next();
		// The student count opens the user list with query type 3.
		assertEquals(3, students.getIntent().getIntExtra("yujian_queryType", 0));
	}

	@Test
	public void postsStayTappableWhenARefreshFails() throws Exception {
		Activity profile = trainer("201");
		profile.findViewById(R.id.tv_dynamic).performClick();
		Host.settle();
		State.tokens.clear(); // the refresh fails
		SwipeRefreshLayout posts = (SwipeRefreshLayout) profile.findViewById(R.id.id_dynamicSwipeRefreshLayout);
		// SwipeRefreshLayout keeps its listener in the private field mListener. Calling it after
		// setRefreshing(true) acts as a pull.
		Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		posts.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) pull.get(posts)).onRefresh();
		Host.settle();
		// The failed refresh must stop the spinner and keep the loaded row tappable.
		assertFalse(posts.isRefreshing());
		row(profile, R.id.id_dynamicRecyclerview, 0).findViewById(R.id.img_dynamic).performClick();
		// Reads the request without starting the detail screen.
		assertEquals("701", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("yujian_articleDetail"));
	}

	@Test
	public void followThenApplyToATrainer() {
		Activity profile = trainer("202");
		// Trainer 202: following flips the button to btn_ygz.
		profile.findViewById(R.id.btn_addFocus).performClick();
		Host.settle();
		assertEquals(profile.getString(R.string.btn_ygz), text(profile, R.id.btn_addFocus));
		profile.findViewById(R.id.btn_appTrainer).performClick();
		Activity apply = Host.next();
		((EditText) apply.findViewById(R.id.et_appReason)).setText("想练好站架");
		apply.findViewById(R.id.ll_send).performClick();
		Host.settle();
		// Sending the application toasts tv_sq_ok and finishes the profile. The app opens it again
		// showing tv_sijiao, still followed, with 1 fan and 9 students.
		assertEquals(apply.getString(R.string.tv_sq_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
		Activity again = Host.next();
		assertEquals(apply.getString(R.string.tv_sijiao), text(again, R.id.btn_appTrainer));
		assertEquals(apply.getString(R.string.btn_ygz), text(again, R.id.btn_addFocus));
		assertEquals("1|9", text(again, R.id.tv_fs) + "|" + text(again, R.id.tv_xy));
		// Unfollowing flips the button back to btn_gz, and a fresh profile shows 0 fans.
		again.findViewById(R.id.btn_addFocus).performClick();
		Host.settle();
		assertEquals(apply.getString(R.string.btn_gz), text(again, R.id.btn_addFocus));
		assertEquals("0", text(trainer("202"), R.id.tv_fs));
	}

	// ---- helpers ----

	/** geogInfo.txt, as the start (WelcomeActivity) downloads it; the app then in Chinese (the host's locale is English). */
	private static void regions() throws InterruptedException {
		File f = new File("/sdcard/allaRen/geogInfo.txt");
		// Deleted so that the wait below sees only the new download. Host.next starts the screen
		// WelcomeActivity asks for.
		f.delete();
		Host.start(WelcomeActivity.class, new Intent());
		Host.next();
		// Polls up to 100 × 50 ms, 5 s in all, for a non-empty file, then waits 100 ms more.
		for (int i = 0; i < 100 && f.length() == 0; i++)
			Thread.sleep(50);
		Thread.sleep(100);
		// Language 1 puts the app in Chinese.
		new sPreferences(RuntimeEnvironment.getApplication()).updateSp("i_language", 1);
	}

	private static Activity trainer(String id) {
		return Host.start(TrainerActivity.class, new Intent().putExtra("yujian_trainerId", id));
	}

	/** Opens the field's editor from the address screen, types, goes back: the address screen the app opens again. */
	private static Activity edit(Activity goods, int row, String value) {
		goods.findViewById(row).performClick();
		Activity change = Host.next();
		((EditText) change.findViewById(R.id.et_nickName)).setText(value);
		change.findViewById(R.id.ll_back).performClick();
		return Host.next();
	}

	/** The dialog on top, once the tasks have run. */
	private static Dialog top() {
		Host.settle();
		// Walks from the newest shown dialog back to the first one still showing; null when none
		// shows.
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).isShowing())
				return l.get(i);
		return null;
	}

	private static String dialogText() {
		// read_name holds the message the app's dialogs show.
		return ((TextView) top().findViewById(R.id.read_name)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int list, int position) {
		RecyclerView rv = (RecyclerView) a.findViewById(list);
		// Scroll and settle so the holder at position is bound; an unbound row gives null and
		// itemView throws.
		rv.scrollToPosition(position);
		Host.settle();
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}
}
