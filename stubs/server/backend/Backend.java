// 后端替身: the stand-in for the app's backend (the sandbagapp REST server), used by the tests and the program's start.
// JDK com.sun.net.httpserver + Gson, in memory, on 127.0.0.1. Actions are registered by the *Actions classes of this package.
// The websocket /sandbagsocket/trainee-data cannot be served by com.sun httpserver (no upgrade): the public port is a front
// (ScoreSocket.front) that pipes each connection to this server or, for "Upgrade: websocket", to ScoreSocket.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
	/** An action: returns a Map/bean that is sent as JSON (HTTP 200). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown to answer with {code, message} (e.g. 401 from Req.user()). */
	public static class Fail extends RuntimeException {
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static final String PREFIX = "/sandbagapp/ver2.3";
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	static final Map<String, Handler> actions = new ConcurrentHashMap<String, Handler>();
	private static HttpServer server;
	private static String base;

	public static synchronized String start() {
		if (server != null)
			return base;
		try {
			State.reset();
			AccountActions.register();
			HomeActions.register();
			PlanActions.register();
			SocialActions.register();
			PointsActions.register();
			TrainerActions.register();
			SettingsActions.register();
			int port = Integer.parseInt(System.getProperty("sandbag.port", "0"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "sandbag-backend");
				t.setDaemon(true);
				return t;
			}));
			// 从守护线程启动, 让服务器的分发线程也是守护线程, 不挡住 JVM 退出
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
			// the public port: a front that hands websocket upgrades to ScoreSocket, the rest to this server
			base = "http://127.0.0.1:" + ScoreSocket.front(port, server.getAddress().getPort());
			System.setProperty("sandbag.server", base);
			return base;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	/** Back to the seed: empties users, tokens, plans joined, posts, messages ... */
	public static synchronized void reset() {
		State.reset();
	}

	/** "http://127.0.0.1:port" once started. */
	public static String base() {
		return base;
	}

	/** Registers an action, path like "/users/login"; returns the handler it replaces, if any. */
	public static Handler action(String path, Handler h) {
		return actions.put(norm(path), h);
	}

	static String norm(String p) {
		p = p.replaceAll("/+", "/");
		if (!p.startsWith("/"))
			p = "/" + p;
		if (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	// ---- reply helpers ----
	public static Map<String, Object> ok() {
		return ok(new LinkedHashMap<String, Object>());
	}

	public static Map<String, Object> ok(Map<String, Object> m) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", 200);
		r.put("message", "success");
		r.putAll(m);
		return r;
	}

	/** ok with alternating key/value pairs: ok("user", u, "count", 3). */
	public static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return ok(m);
	}

	public static Map<String, Object> fail(int code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		return r;
	}

	/** An ok reply holding one page of list under key, plus pages:{totalPages,pageNumber,pageSize,totalCount}. */
	public static Map<String, Object> page(String key, List<?> list, int pageNumber, int pageSize) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("pages", pages(list.size(), pageNumber, pageSize));
		m.put(key, slice(list, pageNumber, pageSize));
		return ok(m);
	}

	public static Map<String, Object> pages(int total, int pageNumber, int pageSize) {
		if (pageSize <= 0)
			pageSize = 10;
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("totalPages", (total + pageSize - 1) / pageSize);
		p.put("pageNumber", pageNumber);
		p.put("pageSize", pageSize);
		p.put("totalCount", total);
		return p;
	}

	public static <T> List<T> slice(List<T> list, int pageNumber, int pageSize) {
		if (pageSize <= 0)
			pageSize = 10;
		int from = Math.max(0, (pageNumber - 1) * pageSize);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	// ---- serving ----
	private static void serve(HttpExchange ex) {
		try {
			String path = norm(ex.getRequestURI().getRawPath());
			if (path.startsWith(PREFIX + "/")) {
				String action = path.substring(PREFIX.length());
				Handler h = actions.get(action);
				if (h == null) {
					send(ex, 404, "text/plain", ("no action " + action).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Req r = new Req(ex, action);
				Object out;
				try {
					r.checkHeader();
					synchronized (State.class) {
						out = h.handle(r);
					}
				} catch (Fail f) {
					out = fail(f.code, f.getMessage());
				}
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).replace("{server}", base).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] b = file(path);
				if (b == null)
					send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, type(path), "HEAD".equals(ex.getRequestMethod()) ? null : b);
			}
		} catch (Throwable e) {
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b == null ? -1 : b.length);
		if (b != null) {
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		}
	}

	private static String type(String path) {
		if (path.endsWith(".mp4"))
			return "video/mp4";
		if (path.endsWith(".txt"))
			return "text/plain;charset=UTF-8";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "image/png";
	}

	/** Files the app downloads: geogInfo.txt (regions of the seed), videos, the apk, and a small PNG for any image path. */
	static byte[] file(String path) throws Exception {
		synchronized (State.class) {
			if (State.files.containsKey(path))
				return State.files.get(path);
		}
		if (path.endsWith("geogInfo.txt"))
			return GSON.toJson(State.seed.get("geogInfo")).getBytes(StandardCharsets.UTF_8);
		if (path.endsWith(".mp4"))
			return mp4();
		if (path.endsWith(".apk"))
			return "sandbag apk stand-in".getBytes(StandardCharsets.UTF_8);
		if (path.startsWith("/sandbag"))
			return png();
		return null;
	}

	/** A tiny MP4 header (ftyp + empty mdat): bytes to download and store, not to decode. */
	static byte[] mp4() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4',
				'1', 0, 0, 0, 8, 'm', 'd', 'a', 't' };
	}

	/** An 8x8 pink PNG for every image path. */
	static byte[] png() {
		return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmN44JCAFTFgCg1mCQCi82ABnDMRNQAAAABJRU5ErkJggg==");
	}

	// ---- a request ----
	/** Query params and JSON body fields read alike; the caller from the userLoginId/accessToken headers. */
	public static class Req {
		public final HttpExchange ex;
		public final String action;
		final Map<String, String> query = new HashMap<String, String>();
		JsonObject body = new JsonObject();

		Req(HttpExchange ex, String action) throws Exception {
			this.ex = ex;
			this.action = action;
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				for (String kv : q.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
				}
			if ("POST".equals(ex.getRequestMethod())) {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					o.write(buf, 0, n);
				String s = new String(o.toByteArray(), StandardCharsets.UTF_8).trim();
				if (s.startsWith("{"))
					body = JsonParser.parseString(s).getAsJsonObject();
			}
		}

		private static String dec(String s) throws Exception {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		}

		public String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** A parameter from the JSON body or the query; null when absent. Objects/arrays come as JSON text. */
		public String str(String name) {
			JsonElement e = body.get(name);
			if (e != null && !e.isJsonNull())
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			return query.get(name);
		}

		public String str(String name, String def) {
			String s = str(name);
			return s == null || s.isEmpty() ? def : s;
		}

		/** language: 1 zh (default), 2 en. */
		public int lang() {
			return num("language", 1);
		}

		/** The text for the caller's language. */
		public String t(String zh, String en) {
			return lang() == 2 ? en : zh;
		}

		public int num(String name, int def) {
			try {
				return (int) Double.parseDouble(str(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public boolean has(String name) {
			String s = str(name);
			return s != null && !s.isEmpty();
		}

		public JsonObject body() {
			return body;
		}

		/** The caller's user record; Fail(401) when the headers do not name an issued token. */
		public Map<String, Object> user() {
			String id = State.tokenUser(header("userLoginId"), header("accessToken"));
			if (id == null || !State.users.containsKey(id))
				throw new Fail(401, t("请重新登录", "Please log in again"));
			return State.users.get(id);
		}

		public String userId() {
			return String.valueOf(user().get("userId"));
		}

		/** Headers sent (checkHeader calls, even empty) must name an issued token: 401 otherwise. */
		void checkHeader() {
			if (header("accessToken") != null || header("userLoginId") != null)
				user();
		}
	}
}
