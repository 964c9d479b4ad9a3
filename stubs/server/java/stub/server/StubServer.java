/*
 * Stand-in for the MOA app's own backend server (the addresses AppConfig names: apiBaseUrl,
 * serverUrl), which can't be had here. Plain HTTP on the loopback address, on the JDK's
 * com.sun.net.httpserver. It serves the paths the app's URL classes build, with the reply
 * envelope {code,msg,data} (code -2 for a missing or unknown session), from the in-memory State
 * seeded from stubs/server/data. The SMS gateway is replaced by the server's log and lastCode().
 *
 * In-process: StubServer s = StubServer.start(0); System.setProperty("moa.server", s.url()); ... s.stop();
 * Alone:      mvn -q compile exec:java -Dexec.mainClass=stub.server.StubServer [-Dexec.args=PORT]
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A refusal sent as {code, msg}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Returned by a handler for a reply with code 0 and no data. */
	static final Object NO_DATA = new Object();
	/** Returned by a handler that has sent its reply itself. */
	static final Object SENT = new Object();

	private final HttpServer http;
	private final ExecutorService pool;
	private final State state = new State();
	private final Map<String, Handler> open = new HashMap<String, Handler>(), secured = new HashMap<String, Handler>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		Accounts.register(this);
		Contacts.register(this);
		Workflow.register(this);
		Resources.register(this);
	}

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	/** The base URL to give the app's setting moa.server, e.g. http://127.0.0.1:43210 */
	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The verification code last "sent by SMS" to this phone, or null. */
	public String lastCode(String phone) {
		synchronized (state) {
			return state.lastCodes.get(phone);
		}
	}

	/** The live state; read it (and change it) only inside synchronized (state()) {...}. */
	public State state() {
		return state;
	}

	/** Registers a handler; a secured one runs only with a valid luin/lskey cookie. */
	void on(String path, boolean needsSession, Handler h) {
		(needsSession ? secured : open).put(path, h);
	}

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, state);
			String path = r.path;
			Handler h = secured.get(path);
			boolean needsSession = h != null;
			if (h == null) {
				h = open.get(path);
			}
			if (h == null) {
				for (Map.Entry<String, Handler> e : open.entrySet()) {
					if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
						h = e.getValue();
					}
				}
			}
			if (h == null) {
				r.send(404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			synchronized (state) {
				try {
					if (needsSession && r.uid == null) {
						throw new Fail(-2, "登录状态已失效，请重新登录");
					}
					Object data = h.handle(r);
					if (data == SENT) {
						return;
					}
					reply.put("code", 0);
					reply.put("msg", "");
					if (data != NO_DATA) {
						reply.put("data", data);
					}
				} catch (Fail f) {
					reply.put("code", f.code);
					reply.put("msg", f.getMessage());
				}
			}
			r.send(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** One request: query, form fields and file parts, the session's user and the base URL. */
	static final class Req {
		final HttpExchange ex;
		final String path, base;
		final Map<String, String> query = new HashMap<String, String>(), form = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		/** The logged-in user's id, when the cookie carries a valid session. */
		final String uid;

		Req(HttpExchange ex, State state) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort());
			parsePairs(ex.getRequestURI().getRawQuery(), query);
			byte[] body = State.readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				int b = type.indexOf("boundary=");
				parseMultipart(body, b < 0 ? "------ANDROID-MULTIPART-DATA------" : type.substring(b + 9).replace("\"", "").trim());
			} else if (body.length > 0) {
				parsePairs(new String(body, StandardCharsets.UTF_8), form);
			}
			String luin = null, lskey = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("luin")) {
						luin = kv[1];
					} else if (kv.length == 2 && kv[0].equals("lskey")) {
						lskey = kv[1];
					}
				}
			}
			synchronized (state) {
				uid = luin != null && luin.equals(state.sessions.get(lskey)) ? luin : null;
			}
		}

		private static void parsePairs(String s, Map<String, String> into) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					into.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				return s; // the app puts raw text into some query strings
			}
		}

		/**
		 * Splits on the delimiter by hand; the closing delimiter "--BOUNDARY--" ends the body.
		 */
		private void parseMultipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delim, 0);
			while (at >= 0) {
				int start = at + delim.length;
				int next = indexOf(body, delim, start);
				int end = next < 0 ? body.length : next;
				if (start + 2 <= end && body[start] == '-' && body[start + 1] == '-') {
					start += 2;
				}
				if (start + 2 <= end && body[start] == '\r' && body[start + 1] == '\n') {
					start += 2;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd >= 0 && headEnd < end) {
					String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
					int dataEnd = end;
					if (dataEnd - 2 >= headEnd + 4 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
						dataEnd -= 2;
					}
					byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
					String name = attr(head, "name");
					String fileName = attr(head, "filename");
					if (name != null && fileName != null) {
						files.put(name, data);
						fileNames.put(name, fileName);
					} else if (name != null) {
						form.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf("; " + key + "=\"");
			if (i < 0) {
				i = head.indexOf(";" + key + "=\"");
				if (i < 0) {
					return null;
				}
				i--;
			}
			int s = i + key.length() + 4;
			return head.substring(s, head.indexOf('"', s));
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		/** A form field, else a query parameter, else ""; the text "null" counts as empty. */
		String p(String name) {
			String v = form.get(name);
			if (v == null) {
				v = query.get(name);
			}
			return v == null || v.equals("null") ? "" : v;
		}

		String need(String name) {
			String v = p(name);
			if (v.isEmpty()) {
				throw new Fail(1, "缺少参数" + name);
			}
			return v;
		}

		/** The bytes of an upload: a file part, or else a Base64 field (line breaks allowed). */
		byte[] upload(String key) {
			if (files.containsKey(key)) {
				return files.get(key);
			}
			String b64 = form.get(key);
			return b64 == null ? null : Base64.getMimeDecoder().decode(b64);
		}

		void send(int status, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}

		/** Sends bytes whole (200) or the part a "Range: bytes=a-b" header asks for (206). */
		Object sendRange(String type, byte[] all) throws IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
				send(200, type, all);
				return SENT;
			}
			String[] ab = range.substring(6).trim().split("-", 2);
			long total = all.length, a, b;
			if (ab[0].isEmpty()) {
				a = Math.max(0, total - Long.parseLong(ab[1]));
				b = total - 1;
			} else {
				a = Long.parseLong(ab[0]);
				b = ab.length < 2 || ab[1].isEmpty() ? total - 1 : Math.min(Long.parseLong(ab[1]), total - 1);
			}
			if (a >= total || a > b) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
				send(416, type, new byte[0]);
				return SENT;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + total);
			send(206, type, java.util.Arrays.copyOfRange(all, (int) a, (int) b + 1));
			return SENT;
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MOA stub server listening at " + s.url());
		System.out.println("point the app at it with -Dmoa.server=" + s.url());
		Thread.currentThread().join();
	}
}
