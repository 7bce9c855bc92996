// 后端替身: the stand-in for the app's backend — the points mall: a user's points (State.points), the items that
// earn them, exchanging and drawing commodities (the seed's "commodities", stock in "balance"), prizes won and
// their shipping addresses (State.addresses).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.SocialActions.s;

/**
 * Registers the points-mall actions. Exchanging and drawing both go through commodity, which
 * throws a 404 Fail for an unknown id, and pay, which refuses a balance below 1 or too few points
 * and otherwise adds a negative points record. deal then lowers the balance and writes the dealId
 * and prize fields onto the last points record, so pay must come right before it. A draw wins when
 * a Random, recreated whenever State.seed changes, gives a value below winRate, or below 30 when
 * winRate is absent. Prizes are the user's points records that have a dealId. Shipping addresses
 * in State.addresses are kept one per user and deal, and saving one moves a deal from
 * ADDRESS_INCOMPLETE to NOT_SEND_OUT.
 */
class PointsActions {
	static final String[] SHIPMENT = { "shipmentPerson", "contactTel", "countryCode", "provinceCode", "cityCode", "districtCode",
			"shipmentAddress" };
	/** The lottery's draws: the same sequence after each load of the seed (-Dsandbag.lotterySeed, default 7). */
	private static Random rng;
	private static Object rngSeed;

	static void register() {
		action("/points/queryAccumulatePointsMainById", r -> {
			String me = r.userId();
			int lang = r.lang();
			List<Map<String, Object>> ex = new ArrayList<Map<String, Object>>(), lot = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : State.list("commodities"))
				("lottery".equals(c.get("kind")) ? lot : ex).add(State.pick(State.loc(c, lang), "id", "name", "imageUrl", "accumulatePoints", "balance"));
			return ok("userId", me, "accumulatePoints", State.pointsOf(me), "accumulatePointsItemNum", State.list("accumulatePointsItems").size(),
					"myPrizesNum", prizes(me).size(), "exchangeCommodities", ex, "lotteryCommodities", lot);
		});
		action("/points/queryCommodityDetailById", r -> {
			r.user();
			Map<String, Object> c = commodity(r, r.str("commodityId"));
			Map<String, Object> m = State.pick(State.loc(c, r.lang()), "id", "name", "imageUrl", "accumulatePoints", "balance", "kind");
			m.put("configDoc", c.get("docId") == null ? new LinkedHashMap<String, Object>() : SocialActions.docOut(SocialActions.doc(r, s(c.get("docId"))), r));
			return ok(m);
		});
		action("/points/exchangeCommodity", r -> {
			String me = r.userId();
			Map<String, Object> c = commodity(r, r.str("commodityId"));
			if (!"exchange".equals(c.get("kind")))
				return fail(400, r.t("该商品只能抽奖", "This item is for the lottery"));
			pay(r, me, c, "兑换");
			return ok("dealId", deal(me, c));
		});
		action("/points/lotteryCommodity", r -> {
			String me = r.userId();
			Map<String, Object> c = commodity(r, r.str("commodityId"));
			if (!"lottery".equals(c.get("kind")))
				return fail(400, r.t("该商品只能兑换", "This item is for exchange"));
			pay(r, me, c, "抽奖");
			if (rngSeed != State.seed) {
				rngSeed = State.seed;
				rng = new Random(Long.getLong("sandbag.lotterySeed", 7));
			}
			if (rng.nextInt(100) >= (c.containsKey("winRate") ? State.dbl(c.get("winRate")) : 30))
				return ok("result", "0", "dealId", "");
			return ok("result", "1", "dealId", deal(me, c));
		});
		// newest first
		action("/points/queryDetailByUserId", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : State.where(State.points, "userId", r.userId()))
				l.add(State.pick(State.loc(p, r.lang()), "itemName", "accumulatePoints", "createdTime", "dealId"));
			Collections.reverse(l);
			return page("accumulatePoints", l, r.num("pageNumber", 1), r.num("pageSize", 10));
		});
		action("/points/queryAccumulatePointsItem", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : State.list("accumulatePointsItems"))
				l.add(State.loc(i, r.lang()));
			return ok("accumulatePointsItems", l);
		});
		action("/points/queryMyPrizes", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : prizes(r.userId())) {
				Map<String, Object> m = State.pick(d, "name", "imageUrl", "dealTime", "shipmentStatusId", "amount");
				m.put("commodityDealId", d.get("dealId"));
				l.add(m);
			}
			Collections.reverse(l);
			return page("commodities", l, r.num("pageNumber", 1), r.num("pageSize", 10));
		});

		// the address of a deal; before one is saved, the user's last address (or blanks)
		action("/shipment/queryUserShipment", r -> {
			String me = r.userId();
			deal(r, me, r.str("dealId"));
			Map<String, Object> a = State.find(State.where(State.addresses, "userId", me), "dealId", r.str("dealId"));
			List<Map<String, Object>> mine = State.where(State.addresses, "userId", me);
			if (a == null && !mine.isEmpty())
				a = mine.get(mine.size() - 1);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String f : SHIPMENT)
				m.put(f, a == null ? "" : s(a.get(f)));
			return ok(m);
		});
		action("/shipment/saveShipment", r -> {
			String me = r.userId();
			Map<String, Object> d = deal(r, me, r.str("dealId"));
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("userId", me);
			a.put("dealId", d.get("dealId"));
			for (String f : SHIPMENT) {
				if (!r.has(f))
					return fail(400, r.t("收货信息不完整", "The address is incomplete"));
				a.put(f, r.str(f));
			}
			State.addresses.removeAll(State.where(State.where(State.addresses, "userId", me), "dealId", d.get("dealId")));
			State.addresses.add(a);
			if ("ADDRESS_INCOMPLETE".equals(d.get("shipmentStatusId")))
				d.put("shipmentStatusId", "NOT_SEND_OUT");
			return ok();
		});
	}

	static Map<String, Object> commodity(Backend.Req r, String id) {
		Map<String, Object> c = State.find(State.list("commodities"), "id", id);
		if (c == null)
			throw new Backend.Fail(404, r.t("商品不存在", "No such item"));
		return c;
	}

	/** Refuses an empty stock or too few points, else takes the points. */
	static void pay(Backend.Req r, String me, Map<String, Object> c, String what) {
		int cost = (int) State.dbl(c.get("accumulatePoints"));
		if (State.dbl(c.get("balance")) < 1)
			throw new Backend.Fail(400, r.t("库存不足", "Out of stock"));
		if (State.pointsOf(me) < cost)
			throw new Backend.Fail(400, r.t("积分不足", "Not enough points"));
		State.addPoints(me, what + " " + c.get("name"), -cost);
	}

	/** A prize for me: one taken from the stock, recorded on the points record just added; its dealId. */
	static String deal(String me, Map<String, Object> c) {
		c.put("balance", (int) State.dbl(c.get("balance")) - 1);
		Map<String, Object> d = State.points.get(State.points.size() - 1);
		d.put("dealId", State.nextId());
		d.put("commodityId", c.get("id"));
		d.put("name", c.get("name"));
		d.put("imageUrl", c.get("imageUrl"));
		d.put("amount", s(c.get("accumulatePoints")));
		d.put("dealTime", State.fmt("ddMMyyyy", new Date()));
		d.put("shipmentStatusId", "ADDRESS_INCOMPLETE");
		return s(d.get("dealId"));
	}

	/** My deal of that id, else Fail(404). */
	static Map<String, Object> deal(Backend.Req r, String me, String dealId) {
		Map<String, Object> d = State.find(prizes(me), "dealId", dealId);
		if (d == null)
			throw new Backend.Fail(404, r.t("订单不存在", "No such order"));
		return d;
	}

	static List<Map<String, Object>> prizes(String me) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : State.where(State.points, "userId", me))
			if (p.get("dealId") != null)
				l.add(p);
		return l;
	}
}
