// 后端替身: the stand-in for the app's backend — plans and exercises: the catalogue, joining and cancelling a plan,
// the day's exercises, starting a recorded session (/exercises/init) and its result (gain), with points.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;

public class PlanActions {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	/** status of a joined plan (the flag the app shows) */
	static final int DOING = 1, CANCELLED = 2, FINISHED = 4;

	static void register() {
		action("/programs/query", r -> {
			String me = r.userId();
			int protectType = r.num("protectType", 0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : State.list("programs")) {
				if ((int) State.dbl(p.get("protectType")) != protectType
						|| r.has("exerciseStrength") && !State.same(p.get("strengthId"), r.str("exerciseStrength"))
						|| r.has("whichParts") && !State.same(p.get("partId"), r.str("whichParts")))
					continue;
				list.add(withUser(p, me, r.lang()));
			}
			return Backend.page("programs", list, r.num("pageNumber", 1), r.num("pageSize", 4));
		});
		action("/programs/queryStrength", r -> ok("programStrengthes", named(State.list("programStrengthes"), r.lang())));
		action("/programs/parts", r -> ok("programParts", named(State.list("programParts"), r.lang())));
		action("/programs/queryById", r -> {
			Map<String, Object> p = State.find(State.list("programs"), "id", r.str("programId"));
			if (p == null)
				return fail(404, r.t("计划不存在", "No such plan"));
			return ok("program", program(p, r.lang()), "exercises", schedule(p, r.lang()));
		});
		// 加入计划: {userId, programId, startDate ddMMyyyy}
		action("/programs/choose", r -> {
			String me = r.userId();
			Map<String, Object> p = State.find(State.list("programs"), "id", r.str("programId"));
			if (p == null)
				return fail(404, r.t("计划不存在", "No such plan"));
			if (date(r.str("startDate")) == null)
				return fail(400, r.t("开始日期有误", "Wrong start date"));
			if (joined(me, String.valueOf(p.get("id"))) != null)
				return fail(400, r.t("已加入该计划", "You have joined this plan already"));
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("traineeProgramId", State.nextId());
			j.put("userId", me);
			j.put("programId", p.get("id"));
			j.put("startDate", r.str("startDate"));
			j.put("status", DOING);
			j.put("finishedDates", new ArrayList<String>());
			State.joined.add(j);
			return ok("traineeProgramId", j.get("traineeProgramId"));
		});
		action("/programs/cancel", r -> {
			Map<String, Object> j = mine(r);
			if (j == null || (int) State.dbl(j.get("status")) != DOING)
				return fail(404, r.t("没有进行中的该计划", "This plan is not in progress"));
			j.put("status", CANCELLED);
			return ok();
		});
		action("/programs/queryByIdAndDate", r -> {
			Map<String, Object> j = mine(r);
			LocalDate day = date(r.str("date", LocalDate.now().format(DAY)));
			if (j == null || day == null || (int) State.dbl(j.get("status")) == CANCELLED)
				return fail(404, r.t("没有该计划", "No such plan"));
			Map<String, Object> p = State.find(State.list("programs"), "id", j.get("programId"));
			int dayNo = (int) ChronoUnit.DAYS.between(date(String.valueOf(j.get("startDate"))), day) + 1;
			List<Map<String, Object>> exercises = dayExercises(p, dayNo, r.lang());
			if (exercises.isEmpty())
				return fail(404, r.t("今天没有训练安排", "Nothing planned for today"));
			int lastTime = 0;
			for (Map<String, Object> e : exercises)
				lastTime += (int) State.dbl(((Map<?, ?>) e.get("exercise")).get("lastTimeOnce")) * (int) State.dbl(e.get("times"))
						* (int) State.dbl(e.get("groupNum"));
			int days = Math.max(1, (int) State.dbl(p.get("days")));
			return ok("program", program(p, r.lang()), "finishedDays", finishedDays(j), "currLastTime", lastTime, "currConsumeEnergy",
					(int) State.dbl(p.get("consumeEnergy")) / days, "currAccumulatePoints", (int) State.dbl(p.get("accumulatePoints")) / days,
					"exercises", exercises);
		});
		// 计划日历: 每个训练过的日期的平均分和沙袋重量
		action("/programs/queryCalendar", r -> {
			Map<String, Object> j = mine(r);
			if (j == null)
				return fail(404, r.t("没有该计划", "No such plan"));
			Map<String, Object> p = State.find(State.list("programs"), "id", j.get("programId"));
			Map<String, Object> u = State.user(String.valueOf(j.get("userId")));
			Map<String, List<Map<String, Object>>> days = new LinkedHashMap<String, List<Map<String, Object>>>();
			for (Object d : (List<?>) j.get("finishedDates"))
				days.put(String.valueOf(d), new ArrayList<Map<String, Object>>());
			for (Map<String, Object> t : State.where(State.training, "traineeProgramId", j.get("traineeProgramId"))) {
				String d = String.valueOf(t.get("date"));
				if (!days.containsKey(d))
					days.put(d, new ArrayList<Map<String, Object>>());
				days.get(d).add(t);
			}
			List<Map<String, Object>> calendar = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("date", d.getKey());
				c.put("avgScore", HomeActions.avg(d.getValue()));
				c.put("sandbagWeight", u == null ? "" : u.get("sandbagWeight"));
				calendar.add(c);
			}
			return ok("program", program(p, r.lang()), "exercises", schedule(p, r.lang()), "calendar", calendar);
		});
		// 计划训练结果: exerciseInitDataIds = "id1|id2|"
		action("/programs/gain", r -> {
			String me = r.userId();
			int cal = 0, points = 0;
			Map<String, Object> j = null;
			String date = null;
			for (String id : r.str("exerciseInitDataIds", "").split("[|,]")) {
				Map<String, Object> t = State.find(State.training, "exerciseInitDataId", id.trim());
				if (t == null || !State.same(t.get("userId"), me))
					continue;
				cal += (int) State.dbl(t.get("consumeEnergy"));
				points += gain(t, r);
				if (t.get("traineeProgramId") != null) {
					j = State.find(State.joined, "traineeProgramId", t.get("traineeProgramId"));
					date = String.valueOf(t.get("date"));
				}
			}
			if (j == null)
				return fail(404, r.t("没有训练数据", "No training data"));
			@SuppressWarnings("unchecked")
			List<String> done = (List<String>) j.get("finishedDates");
			if (!done.contains(date))
				done.add(date);
			Map<String, Object> p = State.find(State.list("programs"), "id", j.get("programId"));
			if ((int) State.dbl(j.get("status")) == DOING && done.size() >= (int) State.dbl(p.get("days"))) {
				j.put("status", FINISHED);
				int bonus = (int) State.dbl(p.get("accumulatePoints"));
				State.addPoints(me, r.t("完成计划", "Plan finished"), bonus);
				points += bonus;
			}
			return ok("consumeEnergy", cal, "accumulatePoints", points);
		});
		action("/programs/queryByTrainerId", r -> {
			String me = r.userId();
			List<Map<String, Object>> pub = new ArrayList<Map<String, Object>>(), pri = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : State.where(State.list("programs"), "trainerId", r.str("trainerId")))
				((int) State.dbl(p.get("protectType")) == 0 ? pub : pri).add(withUser(p, me, r.lang()));
			return ok("publicPrograms", pub, "privatePrograms", pri);
		});
		// 用户的计划 (进行中和已完成)
		action("/programs/queryByUserId", r -> {
			r.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> j : State.where(State.joined, "userId", r.str("userId"))) {
				int status = (int) State.dbl(j.get("status"));
				if (status == CANCELLED)
					continue;
				Map<String, Object> p = State.find(State.list("programs"), "id", j.get("programId"));
				list.add(0, withStatus(program(p, r.lang()), status, j.get("traineeProgramId")));
			}
			return Backend.page("programs", list, r.num("pageNumber", 1), r.num("pageSize", 5));
		});

		action("/exercises/query", r -> {
			String name = r.str("name", "").trim(), level = r.str("level", "1000"), part = r.str("part", "1000");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : State.list("exercises")) {
				Map<String, Object> l = State.loc(e, r.lang());
				if (!String.valueOf(l.get("name")).contains(name) || !"1000".equals(level) && !State.same(e.get("levelId"), level)
						|| !"1000".equals(part) && !((List<?>) e.get("partIds")).contains(part))
					continue;
				Map<String, Object> m = State.pick(l, "id", "name", "exerciseImage");
				m.put("level", State.loc(State.find(State.list("exerciseLevels"), "id", e.get("levelId")), r.lang()));
				m.put("videoUrl", video(e, ""));
				m.put("videoPreviewUrl", video(e, "preview"));
				list.add(m);
			}
			return Backend.page("exercises", list, r.num("pageNumber", 1), r.num("pageSize", 9));
		});
		action("/exercises/parts", r -> ok("exerciseParts", named(State.list("exerciseParts"), r.lang())));
		action("/exercises/level", r -> ok("exerciseLevels", named(State.list("exerciseLevels"), r.lang())));
		// 开始一次记录的训练: 计划 (isProgram 1, programExerciseId) 或单个动作 (customExerciseId)
		action("/exercises/init", r -> {
			String me = r.userId();
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			if (r.num("isProgram", 0) == 1) {
				String[] pe = r.str("programExerciseId", "").split("-");
				Map<String, Object> item = pe.length == 3 ? item(State.find(State.list("programs"), "id", pe[0]), pe[1], pe[2]) : null;
				Map<String, Object> j = pe.length == 3 ? joined(me, pe[0]) : null;
				if (item == null || j == null)
					return fail(404, r.t("没有该计划动作", "No such plan exercise"));
				t.put("exerciseId", item.get("exerciseId"));
				t.put("programExerciseId", r.str("programExerciseId"));
				t.put("traineeProgramId", j.get("traineeProgramId"));
				t.put("exerciseCount", (int) State.dbl(item.get("times")) * (int) State.dbl(item.get("groupNum")));
			} else {
				if (State.find(State.list("exercises"), "id", r.str("customExerciseId")) == null)
					return fail(404, r.t("没有该动作", "No such exercise"));
				t.put("exerciseId", r.str("customExerciseId"));
				t.put("exerciseCount", r.num("exerciseCount", 10));
			}
			if (date(r.str("exerciseDate")) == null)
				return fail(400, r.t("日期有误", "Wrong date"));
			t.put("exerciseInitDataId", State.nextId());
			t.put("scoreDataId", State.nextId());
			t.put("userId", me);
			t.put("date", r.str("exerciseDate"));
			t.put("uid", r.str("uid", ""));
			t.put("coordinate", r.str("coordinate", ""));
			t.put("score", 0);
			t.put("hits", 0);
			t.put("consumeEnergy", 0);
			State.training.add(t);
			return ok("exerciseInitDataId", t.get("exerciseInitDataId"), "scoreDataId", t.get("scoreDataId"));
		});
		action("/exercises/gain", r -> {
			String me = r.userId();
			Map<String, Object> t = State.find(State.training, "scoreDataId", r.str("scoreDataId"));
			if (t == null || !State.same(t.get("userId"), me))
				return fail(404, r.t("没有训练数据", "No training data"));
			return ok("consumeEnergy", (int) State.dbl(t.get("consumeEnergy")), "accumulatePoints", gain(t, r));
		});
	}

	/** Points for a scored session, given once: a tenth of the calories, at least 1. */
	static int gain(Map<String, Object> t, Backend.Req r) {
		int points = State.dbl(t.get("hits")) > 0 ? Math.max(1, (int) State.dbl(t.get("consumeEnergy")) / 10) : 0;
		if (t.containsKey("gained"))
			return (int) State.dbl(t.get("gained"));
		t.put("gained", points);
		if (points > 0)
			State.addPoints(String.valueOf(t.get("userId")), r.t("训练", "Training"), points);
		return points;
	}

	/** UserProgrom list: the plans a user is doing. */
	static List<Map<String, Object>> currPrograms(String userId, int language) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : State.where(State.joined, "userId", userId))
			if ((int) State.dbl(j.get("status")) == DOING) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("program", program(State.find(State.list("programs"), "id", j.get("programId")), language));
				m.put("finishedDays", finishedDays(j));
				m.put("traineeProgramId", j.get("traineeProgramId"));
				list.add(m);
			}
		return list;
	}

	/** The user's plan in progress for a program, or null. */
	static Map<String, Object> joined(String userId, String programId) {
		for (Map<String, Object> j : State.where(State.joined, "userId", userId))
			if (State.same(j.get("programId"), programId) && (int) State.dbl(j.get("status")) == DOING)
				return j;
		return null;
	}

	/** The caller's joined plan named by traineeProgramId, or null. */
	static Map<String, Object> mine(Backend.Req r) {
		String me = r.userId();
		Map<String, Object> j = State.find(State.joined, "traineeProgramId", r.str("traineeProgramId"));
		return j != null && State.same(j.get("userId"), me) ? j : null;
	}

	static int finishedDays(Map<String, Object> j) {
		return ((List<?>) j.get("finishedDates")).size();
	}

	/** ProgramWithUser / ProgramWithStatus for the caller: flag 1 doing, 4 finished, 0 not joined. */
	static Map<String, Object> withUser(Map<String, Object> p, String userId, int language) {
		Map<String, Object> last = null;
		for (Map<String, Object> j : State.where(State.joined, "userId", userId))
			if (State.same(j.get("programId"), p.get("id")) && (int) State.dbl(j.get("status")) != CANCELLED)
				last = j;
		int flag = last == null ? 0 : (int) State.dbl(last.get("status"));
		return withStatus(program(p, language), flag, last == null ? null : last.get("traineeProgramId"));
	}

	private static Map<String, Object> withStatus(Map<String, Object> program, int flag, Object traineeProgramId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("program", program);
		m.put("flag", flag);
		if (traineeProgramId != null)
			m.put("traineeProgramId", traineeProgramId);
		return m;
	}

	/** Program bean: strength and whichParts as {id,name}, the trainer's photo. */
	static Map<String, Object> program(Map<String, Object> p, int language) {
		Map<String, Object> l = State.loc(p, language);
		Map<String, Object> m = State.pick(l, "id", "name", "protectType", "language", "level", "days", "lastTime", "consumeEnergy",
				"accumulatePoints", "comment", "imageUrl", "trainerId");
		m.put("strength", State.loc(State.find(State.list("programStrengthes"), "id", p.get("strengthId")), language));
		m.put("whichParts", State.loc(State.find(State.list("programParts"), "id", p.get("partId")), language));
		Map<String, Object> t = State.find(State.list("trainers"), "id", p.get("trainerId"));
		m.put("trainerHeadPhoto", t == null ? "" : t.get("headPhotoUrl"));
		return m;
	}

	/** DayExercises list of a program. */
	static List<Map<String, Object>> schedule(Map<String, Object> p, int language) {
		List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
		for (Object d : (List<?>) p.get("schedule")) {
			int dayNo = (int) State.dbl(((Map<?, ?>) d).get("dayNo"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("dayNo", dayNo);
			m.put("dayExercise", dayExercises(p, dayNo, language));
			days.add(m);
		}
		return days;
	}

	/** ExerciseInProgram list of one day (empty when the day is not in the plan). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> dayExercises(Map<String, Object> p, int dayNo, int language) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object d : (List<?>) p.get("schedule")) {
			if ((int) State.dbl(((Map<?, ?>) d).get("dayNo")) != dayNo)
				continue;
			List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<?, ?>) d).get("exercises");
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> item = items.get(i);
				Map<String, Object> m = State.pick(item, "groupNum", "times", "distance");
				m.put("exercise", exercise(State.find(State.list("exercises"), "id", item.get("exerciseId")), language));
				m.put("score", "");
				m.put("programExerciseId", p.get("id") + "-" + dayNo + "-" + (i + 1));
				list.add(m);
			}
		}
		return list;
	}

	/** The schedule item of programExerciseId "<programId>-<dayNo>-<n>", or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> item(Map<String, Object> p, String dayNo, String n) {
		if (p == null)
			return null;
		for (Object d : (List<?>) p.get("schedule"))
			if (State.same(((Map<?, ?>) d).get("dayNo"), dayNo)) {
				List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<?, ?>) d).get("exercises");
				try {
					return items.get(Integer.parseInt(n) - 1);
				} catch (RuntimeException e) {
					return null;
				}
			}
		return null;
	}

	/** Exercise bean with its parts and absolute video urls. */
	static Map<String, Object> exercise(Map<String, Object> e, int language) {
		Map<String, Object> m = State.pick(State.loc(e, language), "id", "name", "category", "exerciseImage", "func", "proced", "note",
				"lastTimeOnce", "comment");
		List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
		for (Object id : (List<?>) e.get("partIds"))
			parts.add(State.loc(State.find(State.list("exerciseParts"), "id", id), language));
		m.put("exercisePart", parts);
		m.put("videoUrl", video(e, ""));
		m.put("videoPreviewUrl", video(e, "preview"));
		m.put("language", language);
		return m;
	}

	/** The app stores videos as <id>.mp4 and <id>preview.mp4 and opens these urls as they are. */
	static String video(Map<String, Object> e, String kind) {
		return "{server}/sandbag/videos/" + e.get("id") + kind + ".mp4";
	}

	private static List<Map<String, Object>> named(List<Map<String, Object>> list, int language) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list)
			r.add(State.loc(m, language));
		return r;
	}

	/** A "ddMMyyyy" date, or null. */
	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s, DAY);
		} catch (Exception e) {
			return null;
		}
	}
}
