// 后端替身: the stand-in for the app's backend — the home screen: the discover page, the month reports (scores and
// calories from the training recorded by /exercises/init and the scorer), the ranking and the message counts.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Registers the home-screen actions with Backend.action: the discover page, trimmed by first to
 * the first few configured banners, trainers, exercises and catalogs; each month's daily average
 * scores and daily calories; a calorie ranking; and message counts and lists. The month figures go
 * through byDay, which groups a user's State.training records of one month under their ddMMyyyy
 * date and orders those keys by year, month, then day. avg and cal then reduce each day's list,
 * and avg counts only records whose hits are above zero. ranking recomputes calories for every
 * user in State.users and sorts by them, and rank, avgScore and calories reuse these helpers.
 * Messages are kept when their createdTime string sorts after a "yyyyMMdd HHmmss" since value, and
 * queryNewMessageCount parses "type,time|" pairs and counts types 1 to 6.
 */
public class HomeActions {

	static void register() {
		action("/users/findMain", r -> {
			int lang = r.lang();
			List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : State.where(State.list("configDocs"), "banner", 1))
				docs.add(State.pick(State.loc(d, lang), "docId", "subDocId", "title", "doc", "type", "createdTime"));
			List<Map<String, Object>> trainers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : State.list("trainers"))
				trainers.add(State.pick(State.loc(t, lang), "id", "headPhotoUrl", "nickname"));
			List<Map<String, Object>> exercises = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : State.list("exercises"))
				exercises.add(State.pick(State.loc(e, lang), "id", "name", "exerciseImage"));
			List<Map<String, Object>> catalogs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : State.list("catalogs"))
				catalogs.add(State.pick(State.loc(c, lang), "id", "imageUrl", "name"));
			return ok("findMainDocs", first(docs, 3), "trainers", first(trainers, 4), "exercises", first(exercises, 4), "docCatalogs",
					first(catalogs, 4));
		});
		action("/reports/queryDailyAvgScore", r -> {
			String id = who(r);
			Map<String, List<Map<String, Object>>> days = byDay(id, r.str("month", thisMonth()));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			int max = 0, min = 0;
			for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
				int avg = avg(d.getValue());
				if (avg == 0)
					continue;
				max = list.isEmpty() ? avg : Math.max(max, avg);
				min = list.isEmpty() ? avg : Math.min(min, avg);
				list.add(day("avgScore", d.getKey(), avg));
			}
			return ok("maxScore", max, "minScore", min, "dailyAvgScore", list);
		});
		action("/reports/queryDailyCal", r -> {
			String id = who(r);
			Map<String, List<Map<String, Object>>> days = byDay(id, r.str("month", thisMonth()));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			int max = 0, total = 0;
			for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
				int cal = cal(d.getValue());
				max = Math.max(max, cal);
				total += cal;
				list.add(day("consumeEnergy", d.getKey(), cal));
			}
			return ok("maxConsumeEnergy", max, "totalConsumeEnergy", total, "dailyConsumeEnergy", list);
		});
		// 排行: 本月消耗热量 (orderType 2)
		action("/reports/calOrder", r -> {
			r.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : ranking(r.str("month", thisMonth()))) {
				Map<String, Object> u = State.user(id);
				Map<String, Object> c = State.pick(u, "nickname", "headPhotoUrl");
				c.put("id", id);
				c.put("consumeEnergy", calories(id, r.str("month", thisMonth())));
				list.add(c);
			}
			return Backend.page("usersWithCal", list, r.num("pageNumber", 1), r.num("pageSize", 10));
		});
		// 新消息数: timestampStr = "1,<yyyyMMdd HHmmss>|2,...|", 各类型在该时间之后的消息
		action("/message/queryNewMessageCount", r -> {
			String id = r.userId();
			Map<String, String> since = new LinkedHashMap<String, String>();
			for (String part : r.str("timestampStr", "").split("\\|")) {
				int comma = part.indexOf(',');
				if (comma > 0)
					since.put(part.substring(0, comma).trim(), part.substring(comma + 1).trim());
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int type = 1; type <= 6; type++) {
				String t = String.valueOf(type);
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("messageType", t);
				c.put("newMessageCount", messages(id, t, since.get(t)).size());
				list.add(c);
			}
			return ok("newMessageCountEachType", list);
		});
		action("/message/queryByMessageTypeAndTime", r -> {
			String id = r.userId();
			if (!r.has("messageType"))
				return fail(400, r.t("缺少消息类型", "messageType is missing"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : messages(id, r.str("messageType"), r.str("timestampStr")))
				list.add(commonMessage(m));
			Collections.reverse(list);
			return ok("messages", list);
		});
	}

	/** A user's messages of a type created after since ("yyyyMMdd HHmmss"; empty = all), oldest first. */
	static List<Map<String, Object>> messages(String userId, String type, String since) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : State.where(State.messages, "userId", userId))
			if (State.same(m.get("messageType"), type) && (since == null || since.isEmpty() || String.valueOf(m.get("createdTime")).compareTo(since) > 0))
				r.add(m);
		return r;
	}

	/** CommonMessage: who, what, on which post (images of that post if it is in State.posts). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> commonMessage(Map<String, Object> m) {
		Map<String, Object> person = new LinkedHashMap<String, Object>();
		String from = String.valueOf(m.get("fromUserId"));
		Map<String, Object> u = State.user(from);
		Map<String, Object> t = State.find(State.list("trainers"), "id", from);
		person.put("id", from);
		person.put("nickname", u != null ? u.get("nickname") : t != null ? t.get("nickname") : "");
		person.put("headPhotoUrl", u != null ? u.get("headPhotoUrl") : t != null ? t.get("headPhotoUrl") : "");
		Map<String, Object> article = new LinkedHashMap<String, Object>();
		article.put("articleId", m.get("articleId"));
		Map<String, Object> post = State.find(State.posts, "id", m.get("articleId"));
		Object images = post == null ? null : post.get("images");
		article.put("images", images instanceof List ? images : new ArrayList<Object>());
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("notifyingPerson", person);
		c.put("messageBody", m.get("messageBody"));
		c.put("article", article);
		c.put("createdTime", m.get("createdTime"));
		return c;
	}

	/** The userId asked about (default the caller); the caller must be logged in. */
	static String who(Backend.Req r) {
		return r.str("userId", r.userId());
	}

	// ---- month figures from State.training (date ddMMyyyy, score, hits, consumeEnergy) ----
	static String thisMonth() {
		return State.fmt("yyyyMM", new java.util.Date());
	}

	/** A user's training records of a month by day ("ddMMyyyy"), in date order. */
	static Map<String, List<Map<String, Object>>> byDay(String userId, String month) {
		Map<String, List<Map<String, Object>>> days = new TreeMap<String, List<Map<String, Object>>>(
				(a, b) -> (a.substring(4) + a.substring(2, 4) + a.substring(0, 2)).compareTo(b.substring(4) + b.substring(2, 4) + b.substring(0, 2)));
		for (Map<String, Object> t : State.where(State.training, "userId", userId)) {
			String d = String.valueOf(t.get("date"));
			if (month.equals(State.monthOf(d))) {
				if (!days.containsKey(d))
					days.put(d, new ArrayList<Map<String, Object>>());
				days.get(d).add(t);
			}
		}
		return days;
	}

	/** Average score of the scored records (0 when none). */
	static int avg(List<Map<String, Object>> records) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> t : records)
			if (State.dbl(t.get("hits")) > 0) {
				sum += State.dbl(t.get("score"));
				n++;
			}
		return n == 0 ? 0 : (int) Math.round(sum / n);
	}

	static int cal(List<Map<String, Object>> records) {
		int n = 0;
		for (Map<String, Object> t : records)
			n += (int) State.dbl(t.get("consumeEnergy"));
		return n;
	}

	public static int avgScore(String userId, String month) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (List<Map<String, Object>> d : byDay(userId, month).values())
			all.addAll(d);
		return avg(all);
	}

	public static int calories(String userId, String month) {
		int n = 0;
		for (List<Map<String, Object>> d : byDay(userId, month).values())
			n += cal(d);
		return n;
	}

	/** userIds with calories this month, most first. */
	static List<String> ranking(final String month) {
		List<String> ids = new ArrayList<String>();
		for (String id : State.users.keySet())
			if (calories(id, month) > 0)
				ids.add(id);
		Collections.sort(ids, (a, b) -> calories(b, month) - calories(a, month));
		return ids;
	}

	/** 1-based place in the month ranking, -1 with no calories. */
	public static int rank(String userId, String month) {
		int i = ranking(month).indexOf(userId);
		return i < 0 ? -1 : i + 1;
	}

	private static Map<String, Object> day(String field, String date, int value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("date", date);
		m.put(field, value);
		return m;
	}

	private static <T> List<T> first(List<T> list, int n) {
		return new ArrayList<T>(list.subList(0, Math.min(n, list.size())));
	}
}
