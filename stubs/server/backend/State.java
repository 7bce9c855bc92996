// 后端替身: the stand-in for the app's backend — its data, in memory: the seed catalogue plus what the app sends.
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
	/** seed.json: exercises, programs, trainers, configDocs, catalogues, commodities, geogInfo ... */
	public static Map<String, Object> seed;
	/** userId -> user record (userId, userLoginId, email, phone, password (md5), nickName, platforms ...) */
	public static Map<String, Map<String, Object>> users;
	/** accessToken -> {userId, userLoginId} */
	public static Map<String, String[]> tokens;
	/** account (email/phone) -> verification code issued */
	public static Map<String, String> codes;
	/** plans joined: {userId, programId, startDate (yyyyMMdd), status, finishedDays} */
	public static List<Map<String, Object>> joined;
	/** training recorded: {id, userId, exerciseId, programId, date (yyyyMMdd), time (ms), score, consumeEnergy, ...} */
	public static List<Map<String, Object>> training;
	/** messages: {messageId, userId (to), fromUserId, messageType, content, time (ms)} */
	public static List<Map<String, Object>> messages;
	/** posts, comments, praises, follows, points, addresses, reminders ... for the other areas */
	public static List<Map<String, Object>> posts, comments, praises, follows, points, addresses, reminders, feedbacks;
	/** files the app uploaded (head photos ...), by path "/sandbag/<relative url>" */
	public static Map<String, byte[]> files;
	private static long ids;

	static void reset() {
		seed = load();
		users = new LinkedHashMap<String, Map<String, Object>>();
		tokens = new HashMap<String, String[]>();
		codes = new HashMap<String, String>();
		joined = new ArrayList<Map<String, Object>>();
		training = new ArrayList<Map<String, Object>>();
		messages = new ArrayList<Map<String, Object>>();
		posts = new ArrayList<Map<String, Object>>();
		comments = new ArrayList<Map<String, Object>>();
		praises = new ArrayList<Map<String, Object>>();
		follows = new ArrayList<Map<String, Object>>();
		points = list("points");
		addresses = new ArrayList<Map<String, Object>>();
		reminders = new ArrayList<Map<String, Object>>();
		feedbacks = new ArrayList<Map<String, Object>>();
		files = new HashMap<String, byte[]>();
		ids = 1000;
		for (Map<String, Object> u : list("users"))
			users.put(String.valueOf(u.get("userId")), new LinkedHashMap<String, Object>(u));
	}

	private static Map<String, Object> load() {
		try {
			InputStream in = State.class.getResourceAsStream("/backend/seed.json");
			if (in == null) {
				File f = new File("stubs/server/backend/seed.json");
				if (!f.exists())
					f = new File(System.getProperty("sandbag.seed", "seed.json"));
				in = Files.newInputStream(f.toPath());
			}
			Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8);
			try {
				return Backend.GSON.fromJson(rd, new TypeToken<Map<String, Object>>() {
				}.getType());
			} finally {
				rd.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not found (classpath /backend/seed.json or stubs/server/backend/seed.json)", e);
		}
	}

	/** A seed list (a copy of the list, the same records). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(String key) {
		Object o = seed.get(key);
		return o == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>((List<Map<String, Object>>) o);
	}

	/** First record whose field equals value (compared as text: 1 == "1"). */
	public static Map<String, Object> find(List<Map<String, Object>> list, String field, Object value) {
		for (Map<String, Object> m : list)
			if (same(m.get(field), value))
				return m;
		return null;
	}

	public static List<Map<String, Object>> where(List<Map<String, Object>> list, String field, Object value) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list)
			if (same(m.get(field), value))
				r.add(m);
		return r;
	}

	public static boolean same(Object a, Object b) {
		return a != null && b != null && text(a).equals(text(b));
	}

	/** Numbers as written in JSON: 3 not 3.0. */
	public static String text(Object o) {
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	public static double dbl(Object o) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A copy of a seed record for the language: name_en replaces name when language is 2; *_en keys dropped. */
	public static Map<String, Object> loc(Map<String, Object> rec, int language) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : rec.entrySet())
			if (!e.getKey().endsWith("_en"))
				m.put(e.getKey(), e.getValue());
		if (language == 2)
			for (Map.Entry<String, Object> e : rec.entrySet())
				if (e.getKey().endsWith("_en"))
					m.put(e.getKey().substring(0, e.getKey().length() - 3), e.getValue());
		return m;
	}

	/** Only the given fields of a record (for reply beans). */
	public static Map<String, Object> pick(Map<String, Object> rec, String... fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields)
			if (rec.containsKey(f))
				m.put(f, rec.get(f));
		return m;
	}

	/** Time as the app's messages and posts carry it: "yyyyMMdd HHmmss". */
	public static String stamp() {
		return fmt("yyyyMMdd HHmmss", new Date());
	}

	/** "yyyyMM" of a "ddMMyyyy" date. */
	public static String monthOf(String ddMMyyyy) {
		return ddMMyyyy == null || ddMMyyyy.length() != 8 ? "" : ddMMyyyy.substring(4) + ddMMyyyy.substring(2, 4);
	}

	/** A message to a user. messageType 1 @, 2 comment, 3 follow, 4 trainer, 5 invitation code, 6 system. */
	public static Map<String, Object> message(String toUserId, int messageType, String fromUserId, String body, String articleId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", nextId());
		m.put("userId", toUserId);
		m.put("messageType", String.valueOf(messageType));
		m.put("fromUserId", fromUserId);
		m.put("messageBody", body);
		m.put("articleId", articleId == null ? "" : articleId);
		m.put("createdTime", stamp());
		messages.add(m);
		return m;
	}

	/** Points gained (or spent, negative) by a user, with the item name the points detail shows. */
	public static void addPoints(String userId, String itemName, int n) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", userId);
		m.put("itemName", itemName);
		m.put("accumulatePoints", n);
		// 积分明细的日期与 app 其他日期一样是 ddMMyyyy
		m.put("createdTime", fmt("ddMMyyyy HHmmss", new Date()));
		points.add(m);
	}

	public static int pointsOf(String userId) {
		int n = 0;
		for (Map<String, Object> p : where(points, "userId", userId))
			n += (int) dbl(p.get("accumulatePoints"));
		return n;
	}

	/**
	 * One scored punch for a session started by /exercises/init (found by exerciseInitDataId or scoreDataId):
	 * for the websocket scorer. Keeps hits, the average score and the calories.
	 */
	public static synchronized Map<String, Object> addScore(String initOrScoreDataId, int score, int consumeEnergy) {
		Map<String, Object> t = find(training, "exerciseInitDataId", initOrScoreDataId);
		if (t == null)
			t = find(training, "scoreDataId", initOrScoreDataId);
		if (t == null)
			return null;
		int hits = (int) dbl(t.get("hits"));
		t.put("score", (int) Math.round((dbl(t.get("score")) * hits + score) / (hits + 1)));
		t.put("hits", hits + 1);
		t.put("consumeEnergy", (int) dbl(t.get("consumeEnergy")) + consumeEnergy);
		return t;
	}

	public static synchronized String nextId() {
		return String.valueOf(++ids);
	}

	public static String issueToken(String userId, String userLoginId) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new String[] { userId, userLoginId });
		return t;
	}

	/** userId of the token when userLoginId is the one it was issued to, else null. */
	public static String tokenUser(String userLoginId, String accessToken) {
		String[] t = accessToken == null ? null : tokens.get(accessToken);
		return t != null && t[1].equals(userLoginId) ? t[0] : null;
	}

	public static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String today() {
		return fmt("yyyyMMdd", new Date());
	}

	/** A user record by userId, or null. */
	public static Map<String, Object> user(String userId) {
		return userId == null ? null : users.get(userId);
	}
}
