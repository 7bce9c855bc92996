// 后端替身: the stand-in for the app's backend — the websocket ws://<server>/sandbagsocket/trainee-data (Java-WebSocket)
// that scores the punch data appBleService streams, and the front on the server's public port that hands each
// connection to the HTTP server or, when its request asks "Upgrade: websocket", to this socket (the JDK's
// com.sun.net.httpserver cannot upgrade a connection).
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

class ScoreSocket extends WebSocketServer {
	static final String PATH = "/sandbagsocket/trainee-data";
	/** Kilocalories of one sample at full force. */
	static final double KCAL = 0.5;
	private final CountDownLatch started = new CountDownLatch(1);

	/** What one connection has received: "<initDataId>|<scoreDataId>|<language>|b,b,..;b,b,..", then "DataEnd". */
	static class Session {
		String initDataId, scoreDataId;
		int samples;
		double force, kcal;
		int kcalSent;
	}

	ScoreSocket() {
		super(new InetSocketAddress("127.0.0.1", 0));
		setDaemon(true);
		setReuseAddr(true);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake hs) {
		if (!PATH.equals(hs.getResourceDescriptor().replaceAll("\\?.*", "")))
			conn.close(1008, "no such socket: " + hs.getResourceDescriptor());
		else
			conn.setAttachment(new Session());
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		Session s = conn.getAttachment();
		if (s == null)
			return;
		if ("DataEnd".equals(text.trim())) {
			conn.send(reply(end(s)));
			return;
		}
		String[] p = text.split("\\|", 4);
		if (p.length == 4) {
			s.initDataId = p[0].trim();
			s.scoreDataId = p[1].trim();
			for (String sample : p[3].split(";"))
				add(s, sample);
		}
		conn.send(reply("")); // no score until DataEnd
	}

	/**
	 * One notification: 12 signed bytes. Its force is the mean of their magnitudes, scaled to 0..100; it is
	 * recorded as one scored hit of the session started by /exercises/init, with the calories it burned.
	 */
	static void add(Session s, String sample) {
		String[] b = sample.split(",");
		double sum = 0;
		int n = 0;
		for (String v : b)
			try {
				sum += Math.min(128, Math.abs(Integer.parseInt(v.trim())));
				n++;
			} catch (NumberFormatException e) {
				// not a byte: skipped
			}
		if (n == 0)
			return;
		double force = sum / n / 128;
		s.samples++;
		s.force += force;
		s.kcal += force * KCAL;
		int kcal = (int) s.kcal - s.kcalSent;
		s.kcalSent += kcal;
		synchronized (State.class) {
			if (State.addScore(s.initDataId, (int) Math.round(force * 100), kcal) == null)
				State.addScore(s.scoreDataId, (int) Math.round(force * 100), kcal);
		}
	}

	/** The score of the session: the recorded one, else the mean force of what came (0 with nothing). */
	static String end(Session s) {
		synchronized (State.class) {
			Map<String, Object> t = s.initDataId == null ? null : State.find(State.training, "exerciseInitDataId", s.initDataId);
			if (t == null && s.scoreDataId != null)
				t = State.find(State.training, "scoreDataId", s.scoreDataId);
			if (t != null && State.dbl(t.get("hits")) > 0)
				return State.text(t.get("score"));
		}
		return String.valueOf(s.samples == 0 ? 0 : Math.round(s.force / s.samples * 100));
	}

	static String reply(String score) {
		return Backend.GSON.toJson(Collections.singletonMap("score", score));
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	// ---- the front ----
	private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

	/** Listens on 127.0.0.1:port (0 = any) and pipes each connection to httpPort or to a new ScoreSocket; the port. */
	static int front(int port, final int httpPort) throws Exception {
		ScoreSocket ws = new ScoreSocket();
		ws.start();
		if (!ws.started.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("websocket did not start");
		final int wsPort = ws.getPort();
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				try {
					final Socket c = ss.accept();
					daemon(() -> route(c, httpPort, wsPort));
				} catch (Exception e) {
					return;
				}
			}
		});
		return ss.getLocalPort();
	}

	/** Reads the request head, then joins the client and the chosen server both ways. */
	static void route(Socket c, int httpPort, int wsPort) {
		try {
			InputStream in = c.getInputStream();
			byte[] head = new byte[16384];
			int n = 0, r;
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
				n += r;
				if (new String(head, 0, n, StandardCharsets.ISO_8859_1).contains("\r\n\r\n"))
					break;
			}
			boolean ws = UPGRADE.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1)).find();
			final Socket s = new Socket("127.0.0.1", ws ? wsPort : httpPort);
			s.getOutputStream().write(head, 0, n);
			daemon(() -> pipe(s, c));
			pipe(c, s);
		} catch (Exception e) {
			close(c);
		}
	}

	/** Copies from a to b until a ends; then both are closed (which ends the other way too). */
	static void pipe(Socket a, Socket b) {
		try {
			InputStream in = a.getInputStream();
			OutputStream out = b.getOutputStream();
			byte[] buf = new byte[8192];
			for (int r; (r = in.read(buf)) > 0;)
				out.write(buf, 0, r);
		} catch (Exception e) {
			// one side went away
		}
		close(a);
		close(b);
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (Exception e) {
			// closed already
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "sandbag-front");
		t.setDaemon(true);
		t.start();
	}
}
