// 后端替身: the stand-in for the app's backend — trainers: the list (sex, popularity or distance from the trainee),
// a trainer's page, and applying to become a trainer's student.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.SocialActions.s;

class TrainerActions {
	static void register() {
		// gender -1 all / 0 / 1; orderType 1 popularity, 2 distance from traineeCoord "lat,lng"
		action("/trainers/query", r -> {
			r.user();
			int gender = r.num("gender", -1), lang = r.lang();
			String name = r.str("name", ""), from = r.str("traineeCoord", "");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : State.list("trainers")) {
				Map<String, Object> l = State.loc(t, lang);
				if ((gender < 0 || gender == (int) State.dbl(t.get("gender"))) && s(l.get("nickname")).contains(name)) {
					Map<String, Object> m = State.pick(l, "id", "nickname", "headPhotoUrl", "gender");
					m.put("studentNum", studentNum(t));
					m.put("distance", distance(from, t));
					m.put("popularity", SocialActions.fans(s(t.get("id"))).size() + studentNum(t));
					list.add(m);
				}
			}
			if (r.num("orderType", 1) == 2)
				Collections.sort(list, Comparator.comparingDouble(m -> s(m.get("distance")).isEmpty() ? Double.MAX_VALUE : State.dbl(m.get("distance"))));
			else
				Collections.sort(list, Comparator.comparingInt(m -> -(Integer) m.get("popularity")));
			return page("trainers", list, r.num("pageNumber", 1), r.num("pageSize", 10));
		});
		action("/trainers/queryById", r -> {
			String me = r.userId(), id = r.str("trainerId");
			Map<String, Object> t = trainer(id);
			if (t == null)
				return fail(404, r.t("教练不存在", "No such trainer"));
			Map<String, Object> m = State.loc(t, r.lang());
			m.remove("studentIds");
			m.remove("coordinate");
			m.put("fansNum", SocialActions.fans(id).size());
			m.put("concernedNum", SocialActions.followed(id).size());
			m.put("studentNum", studentNum(t));
			m.put("isMyTrainer", studentsOf(id).contains(me) ? 1 : 0);
			m.put("isConcerned", SocialActions.follows(me, id) ? 1 : 0);
			return ok(m);
		});
		// 申请成为学员
		action("/trainers/choose", r -> {
			String me = r.userId(), id = r.str("trainerId");
			Map<String, Object> t = trainer(id);
			if (t == null)
				return fail(404, r.t("教练不存在", "No such trainer"));
			List<Object> students = SocialActions.list(t, "studentIds");
			if (students.contains(me))
				return fail(400, r.t("已是该教练的学员", "You are already this trainer's student"));
			students.add(me);
			SocialActions.message(me, id, SocialActions.TRAINER, r.t("你已成为" + t.get("nickname") + "的学员",
					"You are now a student of " + State.loc(t, 2).get("nickname")), "");
			return ok();
		});
	}

	/** A seed trainer record (its studentIds change with applications until the seed is loaded again), or null. */
	static Map<String, Object> trainer(String id) {
		return id == null ? null : State.find(State.list("trainers"), "id", id);
	}

	static List<String> studentsOf(String trainerId) {
		List<String> l = new ArrayList<String>();
		Map<String, Object> t = trainer(trainerId);
		if (t != null)
			for (Object o : SocialActions.list(t, "studentIds"))
				l.add(s(o));
		return l;
	}

	static List<String> trainersOf(String userId) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> t : State.list("trainers"))
			if (studentsOf(s(t.get("id"))).contains(userId))
				l.add(s(t.get("id")));
		return l;
	}

	/** The seed's count of students plus those who applied here. */
	static int studentNum(Map<String, Object> t) {
		return (int) State.dbl(t.get("studentNum")) + SocialActions.list(t, "studentIds").size();
	}

	/** km between "lat,lng" and the trainer's coordinate, "" when either is unknown. */
	static String distance(String from, Map<String, Object> t) {
		String[] a = from.split(","), b = s(t.get("coordinate")).split(",");
		if (a.length != 2 || b.length != 2)
			return "";
		double la1 = Math.toRadians(State.dbl(a[0])), la2 = Math.toRadians(State.dbl(b[0]));
		double dLa = la2 - la1, dLo = Math.toRadians(State.dbl(b[1]) - State.dbl(a[1]));
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return String.format(Locale.ROOT, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(Math.min(1, h))));
	}
}
