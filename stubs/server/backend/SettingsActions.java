// 后端替身: the stand-in for the app's backend — settings: bound platforms (the user record's "platforms",
// code -> openId, which /users/platform logs in with), the seven reminders (State.reminders) and feedback.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.SocialActions.s;

/**
 * Registers the settings actions with Backend.action. Bound platforms live in the user record's
 * "platforms" map (code to openId), which platforms() creates when it is missing. Binding is
 * refused when AccountActions.byPlatform finds that openId on another user. Reminders are rows in
 * State.reminders that reminder() creates on first use, so queryReminding always returns seven.
 */
class SettingsActions {
	/** Platform codes in the order of the screen's rows: QQ, WeChat, Sina, Facebook, Twitter, Google. */
	static final String[] PLATFORMS = { "1", "2", "3", "4", "6", "5" };
	/** Reminders 1..7; the 7th is the training reminder with a time. */
	static final int REMINDERS = 7;

	static void register() {
		action("/users/queryPlatform", r -> {
			Map<String, Object> bound = platforms(r.user());
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (String code : PLATFORMS) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("platform", Integer.parseInt(code));
				m.put("bindingStatus", bound.containsKey(code) ? 1 : 0);
				m.put("openId", s(bound.get(code)));
				l.add(m);
			}
			return ok("platforms", l);
		});
		action("/users/bindPlatform", r -> {
			Map<String, Object> u = r.user();
			String code = r.str("platform", ""), openId = r.str("openId", "");
			if (openId.isEmpty() || java.util.Arrays.asList(PLATFORMS).indexOf(code) < 0)
				return fail(400, r.t("绑定信息不完整", "Nothing to bind"));
			Map<String, Object> other = AccountActions.byPlatform(code, openId);
			if (other != null && other != u)
				return fail(400, r.t("该账号已绑定其他用户", "This account is bound to another user"));
			platforms(u).put(code, openId);
			return ok();
		});
		action("/users/cancelPlatform", r -> {
			Map<String, Object> bound = platforms(r.user());
			String code = r.str("platform", "");
			if (!bound.containsKey(code) || !s(bound.get(code)).equals(r.str("openId", "")))
				return fail(400, r.t("未绑定该账号", "This account is not bound"));
			bound.remove(code);
			return ok();
		});
		action("/users/queryReminding", r -> {
			String me = r.userId();
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (int k = 1; k <= REMINDERS; k++)
				l.add(State.pick(reminder(me, k), "remindingType", "isEnabled", "remindingTime"));
			return ok("userReminds", l);
		});
		// remindingValue "k:1" / "k:0", k = 1..7; remindingTime "HH:mm" sets the training reminder's time (k = 7)
		action("/users/setReminding", r -> {
			String[] kv = r.str("remindingValue", "").split(":");
			int k = kv.length == 2 && kv[0].trim().matches("\\d+") ? Integer.parseInt(kv[0].trim()) : 0;
			String time = r.str("remindingTime", "").trim();
			if (k < 1 || k > REMINDERS || !kv[1].trim().matches("[01]") || k == REMINDERS && !time.isEmpty() && !time.matches("([01]\\d|2[0-3]):[0-5]\\d"))
				return fail(400, r.t("提醒设置有误", "Bad reminder setting"));
			reminder(r.userId(), k).put("isEnabled", Integer.parseInt(kv[1].trim()));
			if (k == REMINDERS && !time.isEmpty())
				reminder(r.userId(), k).put("remindingTime", time + ":00");
			return ok();
		});
		action("/users/feedback", r -> {
			String text = r.str("suggestion", "").trim();
			if (text.isEmpty())
				return fail(400, r.t("请填写反馈内容", "Write your feedback first"));
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("userId", r.userId());
			f.put("suggestion", text);
			f.put("createdTime", State.stamp());
			State.feedbacks.add(f);
			return ok();
		});
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> platforms(Map<String, Object> u) {
		if (!(u.get("platforms") instanceof Map))
			u.put("platforms", new LinkedHashMap<String, Object>());
		return (Map<String, Object>) u.get("platforms");
	}

	/** A user's reminder k, made on first use: all on, the training reminder at 20:00. */
	static Map<String, Object> reminder(String userId, int k) {
		for (Map<String, Object> m : State.where(State.reminders, "userId", userId))
			if (State.same(m.get("remindingType"), k))
				return m;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", userId);
		m.put("remindingType", k);
		m.put("isEnabled", 1);
		m.put("remindingTime", k == REMINDERS ? "20:00:00" : "");
		State.reminders.add(m);
		return m;
	}
}
