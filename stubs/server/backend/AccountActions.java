// 后端替身: the stand-in for the app's backend — accounts: log in, registration, codes, passwords, bound platforms,
// profiles, the month statistics and the version resources.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;

public class AccountActions {
	private static final Random random = new Random();

	static void register() {
		action("/users/login", r -> {
			Map<String, Object> u = byAccount(r.str("account", "").trim());
			if (u == null || !String.valueOf(u.get("password")).equalsIgnoreCase(r.str("password", "")))
				return fail(400, r.t("账号或密码错误", "Wrong account or password"));
			return simpleUser(u);
		});
		action("/users/accountIsRegistered", r -> {
			if (byAccount(r.str("account", "").trim()) != null)
				return fail(400, r.t("此账号已经注册", "This account is already registered"));
			return ok();
		});
		// 验证码: 实际服务器发短信/邮件, 这里直接返回给客户端比较
		action("/users/verification", r -> {
			String account = r.str("account", "").trim();
			if (account.isEmpty())
				return fail(400, r.t("请填写邮箱或手机号", "Enter an e-mail or phone number"));
			String code = String.valueOf(100000 + random.nextInt(900000));
			State.codes.put(account, code);
			return ok("verifiCode", code);
		});
		action("/users/password", r -> {
			Map<String, Object> u = byAccount(r.str("account", "").trim());
			if (u == null)
				return fail(404, r.t("账号不存在", "No such account"));
			if (!r.has("newPassword"))
				return fail(400, r.t("请填写新密码", "Enter a new password"));
			u.put("password", r.str("newPassword"));
			return ok();
		});
		action("/users/registration", AccountActions::registration);
		action("/users/platform", r -> {
			Map<String, Object> u = byPlatform(r.str("platform", ""), r.str("openId", ""));
			if (u == null)
				return fail(404, r.t("该第三方账号尚未注册", "This account is not registered yet"));
			return simpleUser(u);
		});
		action("/users/queryMainUserById", r -> {
			r.user();
			Map<String, Object> u = State.user(r.str("userId"));
			if (u == null)
				return fail(404, r.t("用户不存在", "No such user"));
			return ok(mainUser(u, r.lang()));
		});
		action("/users/queryByUserId", r -> {
			String id = r.str("partyId", r.str("userId"));
			Map<String, Object> u = State.user(id), t = TrainerActions.trainer(id);
			// 教练也是用户 (用户申请成为教练): 没有用户记录的教练按其教练记录回答
			if (u == null && t != null) {
				u = State.loc(t, r.lang());
				u.put("userId", id);
			}
			if (u == null)
				return fail(404, r.t("用户不存在", "No such user"));
			return ok("user", user(u), "concernedStatus", follows(r.str("userId"), String.valueOf(u.get("userId"))) ? "1" : "0");
		});
		action("/users/modify", r -> {
			Map<String, Object> u = r.user();
			if (r.has("userId") && !State.same(r.str("userId"), u.get("userId")))
				throw new Backend.Fail(401, r.t("请重新登录", "Please log in again"));
			for (String f : new String[] { "nickname", "birthdate", "sandbagWeight" })
				if (r.has(f))
					u.put(f, r.str(f).trim());
			for (String f : new String[] { "gender", "height", "weight" })
				if (r.has(f))
					u.put(f, r.num(f, 0));
			if (r.has("headPhoto"))
				photo(u, "headPhotoUrl", r.str("headPhoto"), "heads/" + u.get("userId"));
			if (r.has("backgroundPhoto"))
				photo(u, "backgroundPhotoUrl", r.str("backgroundPhoto"), "heads/bg" + u.get("userId"));
			return simpleUser(u);
		});
		action("/users/queryForConcerning", r -> {
			String me = r.userId();
			String name = r.str("nickname", "").trim();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : State.users.values()) {
				String id = String.valueOf(u.get("userId"));
				if (id.equals(me) || !String.valueOf(u.get("nickname")).contains(name))
					continue;
				Map<String, Object> c = State.pick(u, "userLoginId", "nickname", "gender", "headPhotoUrl");
				c.put("id", id);
				c.put("concernedStatus", follows(me, id) ? "1" : "0");
				list.add(c);
			}
			return Backend.page("concernedPersons", list, r.num("pageNumber", 1), r.num("pageSize", 9));
		});
		action("/reports/queryMainStat", r -> {
			r.user();
			String id = r.str("userId");
			if (State.user(id) == null)
				return fail(404, r.t("用户不存在", "No such user"));
			String month = r.str("month", State.fmt("yyyyMM", new java.util.Date()));
			return ok("currMonthAvgScore", HomeActions.avgScore(id, month), "currMonthRank", HomeActions.rank(id, month),
					"currMonthConsumeEnergy", HomeActions.calories(id, month));
		});
		// 资源版本: type 1 地区数据 geogInfo.txt, type 3 安装包
		action("/resources/queryResourceVersion", r -> {
			String[] types = r.str("type", "").split(",");
			String[] versions = r.str("versionNo", "").split(",", -1);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < types.length; i++) {
				Map<String, Object> res = State.find(State.list("resources"), "type", types[i].trim());
				Map<String, Object> out = new LinkedHashMap<String, Object>();
				out.put("type", types[i].trim());
				if (res == null) {
					out.put("isExist", "0");
					out.put("isNotEqual", "0");
				} else {
					out.putAll(res);
					out.put("isExist", "1");
					String sent = i < versions.length ? versions[i].trim() : "";
					out.put("isNotEqual", sent.equals(res.get("versionNo")) ? "0" : "1");
				}
				list.add(out);
			}
			return ok("resources", list);
		});
	}

	static Map<String, Object> registration(Backend.Req r) {
		int accountType = r.num("accountType", -1);
		String account = (accountType == 1 ? r.str("mobilePhone", "") : r.str("email", "")).trim();
		if (accountType != 1 && accountType != 2 || account.isEmpty())
			return fail(400, r.t("请填写邮箱或手机号", "Enter an e-mail or phone number"));
		if (byAccount(account) != null)
			return fail(400, r.t("此账号已经注册", "This account is already registered"));
		if (!r.has("password"))
			return fail(400, r.t("请填写密码", "Enter a password"));
		String platform = r.str("platform", "0"), openId = r.str("openId", "");
		if (!openId.isEmpty() && byPlatform(platform, openId) != null)
			return fail(400, r.t("该第三方账号已绑定", "This account is already bound"));
		String id = State.nextId();
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userId", id);
		u.put("userLoginId", account);
		u.put("email", accountType == 2 ? account : "");
		u.put("mobilePhone", accountType == 1 ? account : "");
		u.put("password", r.str("password"));
		u.put("nickname", r.str("nickname", account));
		u.put("headPhotoUrl", "");
		u.put("backgroundPhotoUrl", "");
		u.put("invitationCode", invitationCode());
		u.put("birthdate", r.str("birthdate", ""));
		u.put("sandbagWeight", r.str("sandbagWeight", ""));
		u.put("gender", r.num("gender", 0));
		u.put("height", r.num("height", -1));
		u.put("weight", r.num("weight", -1));
		u.put("exerciseStyle", r.str("exerciseStyle", ""));
		u.put("role", r.num("role", 2));
		Map<String, Object> platforms = new LinkedHashMap<String, Object>();
		if (!openId.isEmpty() && !"0".equals(platform))
			platforms.put(platform, openId);
		u.put("platforms", platforms);
		photo(u, "headPhotoUrl", r.str("headPhoto", ""), "heads/" + id);
		State.users.put(id, u);
		State.message(id, 6, "", r.t("欢迎加入!", "Welcome!"), "");
		String code = r.str("invitationCode", "").trim();
		for (Map<String, Object> inviter : State.users.values())
			if (!code.isEmpty() && code.equalsIgnoreCase(String.valueOf(inviter.get("invitationCode"))) && inviter != u)
				State.message(String.valueOf(inviter.get("userId")), 5, id,
						r.t(u.get("nickname") + " 使用了你的邀请码", u.get("nickname") + " used your invitation code"), "");
		return simpleUser(u);
	}

	/** The user whose e-mail, phone or userLoginId is the account. */
	static Map<String, Object> byAccount(String account) {
		if (account.isEmpty())
			return null;
		for (Map<String, Object> u : State.users.values())
			if (account.equalsIgnoreCase(String.valueOf(u.get("email"))) || account.equals(u.get("mobilePhone"))
					|| account.equals(u.get("userLoginId")))
				return u;
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> byPlatform(String platform, String openId) {
		if (openId.isEmpty())
			return null;
		for (Map<String, Object> u : State.users.values()) {
			Map<String, Object> p = (Map<String, Object>) u.get("platforms");
			if (p != null && openId.equals(p.get(platform)))
				return u;
		}
		return null;
	}

	/** SimpleUser with a new access token. */
	static Map<String, Object> simpleUser(Map<String, Object> u) {
		String id = String.valueOf(u.get("userId")), loginId = String.valueOf(u.get("userLoginId"));
		return ok("userId", id, "userLoginId", loginId, "accessToken", State.issueToken(id, loginId), "password", u.get("password"),
				"invitationCode", u.get("invitationCode"));
	}

	/** MainUser: the user and the plans being done. */
	static Map<String, Object> mainUser(Map<String, Object> u, int language) {
		Map<String, Object> m = State.pick(u, "userId", "nickname", "headPhotoUrl");
		m.put("currPrograms", PlanActions.currPrograms(String.valueOf(u.get("userId")), language));
		return m;
	}

	/** User (the profile) with points, level and follow counts. */
	static Map<String, Object> user(Map<String, Object> u) {
		String id = String.valueOf(u.get("userId"));
		Map<String, Object> m = State.pick(u, "nickname", "headPhotoUrl", "backgroundPhotoUrl", "invitationCode", "birthdate", "sandbagWeight",
				"gender", "height", "weight");
		m.put("id", id);
		int points = State.pointsOf(id);
		m.put("accumulatePoints", points);
		m.put("rank", 1 + Math.max(0, points) / 100);
		int fans = 0, concerned = 0, trainers = 0;
		for (Map<String, Object> f : State.follows) {
			if (State.same(f.get("partyId"), id))
				fans++;
			if (State.same(f.get("userId"), id)) {
				if (State.find(State.list("trainers"), "id", f.get("partyId")) != null)
					trainers++;
				else
					concerned++;
			}
		}
		m.put("fansNum", fans);
		m.put("concernedNum", concerned);
		m.put("trainerNum", trainers);
		return m;
	}

	/** Whether userId follows partyId (State.follows holds {userId, partyId}). */
	static boolean follows(String userId, String partyId) {
		for (Map<String, Object> f : State.follows)
			if (State.same(f.get("userId"), userId) && State.same(f.get("partyId"), partyId))
				return true;
		return false;
	}

	/** Keeps an uploaded "data:image/...;base64,..." photo as a file under /sandbag/ and sets its relative url. */
	static void photo(Map<String, Object> u, String field, String data, String name) {
		int comma = data.indexOf(',');
		if (!data.startsWith("data:") || comma < 0)
			return;
		try {
			byte[] b = Base64.getMimeDecoder().decode(data.substring(comma + 1));
			String url = name + "_" + State.nextId() + (data.startsWith("data:image/png") ? ".png" : ".jpg");
			State.files.put("/sandbag/" + url, b);
			u.put(field, url);
		} catch (IllegalArgumentException e) {
			// not base64: the photo is left as it was
		}
	}

	private static String invitationCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 6; i++)
			b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}
}
