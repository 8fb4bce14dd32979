// Local stand-in for the app's own servers (news, forum, passport, feedback, version, pictures): start, routing, request parsing, seed and shared state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One HTTP server on 127.0.0.1:80 answers every host of stubs/hosts. It routes on the last path
 * segment (the hosts share the same paths with the same meaning). It may be started from classes
 * of several Robolectric sandbox class loaders, so the "started" flag and the state that tests
 * read (feedback, users, latest version) live in System properties, which all loaders share.
 */
public class StubServer {
	static final String STARTED = "stubserver.started", VERSION = "stubserver.latestVersion";
	static final Object LOCK = new Object();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static JSONObject seed;

	/** Starts the server once per JVM; a second call, or a port already bound, does nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) return;
		System.setProperty("java.awt.headless", "true");
		Throwable[] failure = {null};
		// Created on a daemon thread so the server's own dispatcher thread is a daemon too.
		Thread t = new Thread(() -> {
			try {
				serve();
			} catch (Throwable e) {
				failure[0] = e;
			}
		}, "stubserver-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null && !(failure[0] instanceof BindException)) throw new IllegalStateException("stub server", failure[0]);
		System.setProperty(STARTED, "true");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Feedback received by more.feedback.do, oldest first: maps of username, content, time. */
	public static List<Map<String, String>> feedback() {
		return shared("stubserver.feedback", () -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	}

	/** Registered accounts by user name: username, password (as sent), email, telnumber, headerimg. */
	public static Map<String, Map<String, String>> users() {
		return shared("stubserver.users", () -> Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>()));
	}

	/**
	 * Replies that stand in for a route's, by the path's last segment, while a test keeps them: an empty value answers
	 * 500 (a failed request), any other is sent as the body (a malformed or empty reply).
	 */
	public static Map<String, String> faults() {
		return shared("stubserver.faults", () -> Collections.synchronizedMap(new LinkedHashMap<String, String>()));
	}

	/** The latest version more.version.do reports: System property stubserver.latestVersion, set from the seed at start unless set before. */
	public static int latestVersion() {
		return Integer.getInteger(VERSION, 1);
	}

	public static void setLatestVersion(int version) {
		System.setProperty(VERSION, String.valueOf(version));
	}

	@SuppressWarnings("unchecked")
	static <T> T shared(String key, Supplier<T> make) {
		synchronized (System.getProperties()) {
			Object o = System.getProperties().get(key);
			if (o == null) System.getProperties().put(key, o = make.get());
			return (T) o;
		}
	}

	static void serve() throws Exception {
		seed = new JSONObject(readSeed());
		if (System.getProperty(VERSION) == null) setLatestVersion(seed.optInt("latestVersion", 1));
		NewsHandlers.init(seed);
		ForumHandlers.init(seed.getJSONObject("forum"));
		AccountHandlers.init(seed.getJSONArray("users"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		server.createContext("/", StubServer::exchange);
		server.setExecutor(Executors.newFixedThreadPool(6, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		SinaHandlers.start();
	}

	static String readSeed() throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			if (in != null) return new String(in.readAllBytes(), UTF_8);
		}
		String path = System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.json");
		return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
	}

	// ---- requests and answers

	record Req(String method, String host, String path, Map<String, String> params) {
		String get(String k) {
			String v = params.get(k);
			return v == null || v.equals("null") ? "" : v;
		}

		int num(String k, int d) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}
	}

	record Resp(int code, String type, byte[] body) {}

	static Resp json(Object o) {
		return json(200, o);
	}

	static Resp json(int code, Object o) {
		return new Resp(code, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
	}

	static Resp html(String body) {
		return new Resp(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(UTF_8));
	}

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static <T> List<T> page(List<T> l, int page, int size) {
		if (size <= 0) size = 10;
		int from = Math.min(l.size(), Math.max(0, page - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** The i-th of a seed list of templates, round and round. */
	static String pick(JSONArray a, int i) throws JSONException {
		return a.getString(Math.floorMod(i, a.length()));
	}

	static String time(long minutesAgo) {
		return LocalDateTime.now().minusMinutes(minutesAgo).format(TIME);
	}

	/** Base64 (as the app sends it: '+' may arrive as a space) to bytes, or null. */
	static byte[] unbase64(String s) {
		try {
			return s.isEmpty() ? null : Base64.getMimeDecoder().decode(s.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static void exchange(HttpExchange x) {
		Resp r;
		try {
			Req q = parse(x);
			synchronized (LOCK) {
				r = route(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
		if (r == null) r = new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
		try (OutputStream out = x.getResponseBody()) {
			x.getResponseHeaders().set("Content-Type", r.type());
			x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			out.write(r.body());
		} catch (Exception e) {
			// the client went away
		}
	}

	static Resp route(Req q) throws Exception {
		String name = q.path().substring(q.path().lastIndexOf('/') + 1);
		String fault = faults().get(name);
		if (fault != null) return fault.isEmpty() ? new Resp(500, "text/plain; charset=utf-8", "fault".getBytes(UTF_8)) : new Resp(200, "text/plain; charset=utf-8", fault.getBytes(UTF_8));
		Resp r = NewsHandlers.handle(name, q);
		if (r == null) r = ForumHandlers.handle(name, q);
		if (r == null) r = AccountHandlers.handle(name, q);
		if (r == null) r = MiscHandlers.handle(name, q);
		return r;
	}

	/** Query string and body (url-encoded form or multipart) into one map; the first value of a name wins. */
	static Req parse(HttpExchange x) throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
		else form(new String(body, UTF_8), p);
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		return new Req(x.getRequestMethod(), host, x.getRequestURI().getPath(), p);
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i));
			if (!k.isEmpty()) p.putIfAbsent(k, i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Text parts as UTF-8; a file part's bytes as Base64, the form imageString has. */
	static void multipart(byte[] body, String boundary, Map<String, String> p) {
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (head < 0 || !m.find() || m.start() > head) continue;
			byte[] v = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			boolean file = part.substring(0, head).contains("filename=");
			p.putIfAbsent(m.group(1), file ? Base64.getEncoder().encodeToString(v) : new String(v, UTF_8));
		}
	}
}
