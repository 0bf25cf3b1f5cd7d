// Part of the stand-in for the app's backend server (the real one can't be had): the listeners, the
// routing, sessions (cookie), the minimum app version, and what tests read back.
// HTTPS API on 443, HTTP API, photo files and the map stand-in's geocoder on 8000, notice page and
// GetBarCode.ashx on 100.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final String COOKIE = "AS_SESSION";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StubServer instance;

	private HttpsServer https;
	private HttpServer http, page;
	private ExecutorService pool;
	private Data data;
	private final Api api = new Api(this);
	private final Map<String, String> sessions = new HashMap<>();
	private final Set<String> ended = new HashSet<>();
	private final List<Call> calls = new ArrayList<>();
	private String minAppVersion = "1.0.0";

	/** One request as it reached the server. */
	public static class Call {
		public String verb, route, body, userId;
		public boolean https;
		public Map<String, String> query;

		public String toString() {
			return verb + " " + route + " " + query + (body == null ? "" : " " + body);
		}
	}

	/** A refusal answered with a status and a text body (what the app's onError shows). */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	/** Starts every listener once; later calls return the running instance. */
	public static synchronized StubServer start() {
		if (instance == null) {
			StubServer s = new StubServer();
			try {
				s.data = Data.load(seedFile());
				s.open();
			} catch (Exception e) {
				s.stop();
				throw new IllegalStateException("stand-in server did not start: " + e, e);
			}
			instance = s;
		}
		return instance;
	}

	static File seedFile() {
		String p = System.getProperty("server.seed");
		return p != null ? new File(p) : new File("stubs/server/seed.json");
	}

	private void open() throws Exception {
		pool = Executors.newCachedThreadPool();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File("stubs/server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler(true));
		http = HttpServer.create(new InetSocketAddress(8000), 0);
		http.createContext("/", handler(false));
		page = HttpServer.create(new InetSocketAddress(100), 0);
		page.createContext("/", handler(false));
		for (HttpServer s : new HttpServer[]{https, http, page}) {
			s.setExecutor(pool);
			s.start();
		}
	}

	public synchronized void stop() {
		for (HttpServer s : new HttpServer[]{https, http, page}) {
			if (s != null) s.stop(0);
		}
		if (pool != null) pool.shutdownNow();
		synchronized (StubServer.class) {
			if (instance == this) instance = null;
		}
	}

	/** Reloads the seed and forgets sessions, calls and the version limit: a known state for a test. */
	public void reset() {
		try {
			Data d = Data.load(seedFile());
			synchronized (this) {
				data = d;
				sessions.clear();
				ended.clear();
				calls.clear();
				minAppVersion = "1.0.0";
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- for tests ----

	public synchronized Data state() {
		return data;
	}

	public synchronized Data.Order orderById(int id) {
		return data.order(id);
	}

	public synchronized Data.Order order(String docGuid) {
		return data.order(docGuid);
	}

	public synchronized List<JsonObject> crashReports() {
		return new ArrayList<>(data.Crashes);
	}

	public synchronized List<Data.Photo> uploadedPhotos(String docGuid) {
		return data.photos(docGuid);
	}

	/** A stored photo file by its path under the file root, e.g. "UpLoadFiles/Iphoto/202612/x.jpg". */
	public synchronized byte[] file(String path) {
		return data.Files.get(path);
	}

	public synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** The calls made to one route, "Controller/Action" (case ignored). */
	public synchronized List<Call> calls(String route) {
		List<Call> list = new ArrayList<>();
		for (Call c : calls) if (c.route.equalsIgnoreCase(route)) list.add(c);
		return list;
	}

	/** Requests whose appversion is lower than this get 426. */
	public synchronized void setMinAppVersion(String version) {
		minAppVersion = version;
	}

	/** Ends every open session: their next request gets 403. */
	public synchronized void endSessions() {
		ended.addAll(sessions.keySet());
		sessions.clear();
	}

	/** Opens a session as Login/employee does; the value goes in cookie COOKIE. */
	public synchronized String openSession(String userId) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, userId);
		return id;
	}

	// ---- requests ----

	private HttpHandler handler(final boolean secure) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex, secure);
				} catch (Fail f) {
					send(ex, f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=utf-8", ("服务器错误:" + e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		};
	}

	private void serve(HttpExchange ex, boolean secure) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		int port = ex.getLocalAddress().getPort();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String verb = ex.getRequestMethod();
		if (port != 100 && path.startsWith("/api/")) {
			String[] parts = path.substring(5).split("/");
			if (parts.length != 2) throw new Fail(404, "找不到接口:" + path);
			String route = parts[0] + "/" + parts[1];
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Req r = new Req(verb, route, query, body, type, secure);
			String cookie = cookie(ex.getRequestHeaders().get("Cookie"));
			Object result;
			synchronized (this) {
				r.userId = cookie == null ? null : sessions.get(cookie);
				log(r);
				if (compareVersions(query.get("appversion"), minAppVersion) < 0) {
					throw new Fail(426, "您的程序版本太低,请更新后再使用");
				}
				api.check(r);
				if (api.needsSession(r.route) && r.userId == null) {
					if (cookie != null && ended.contains(cookie)) throw new Fail(403, "登录已过期,请重新登录");
					throw new Fail(401, "请先登录");
				}
				result = api.handle(data, r);
			}
			if (r.newSession != null) {
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newSession + "; Path=/");
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
		} else if (port == 8000 && (path.startsWith("/UpLoadFiles/") || path.startsWith("/UpLoadFiles1/"))) {
			byte[] f;
			synchronized (this) {
				f = data.Files.get(URLDecoder.decode(path.substring(1), "UTF-8"));
			}
			if (f == null) throw new Fail(404, "文件不存在");
			send(ex, 200, "image/jpeg", f);
		} else if (port == 8000 && path.equals("/geocoder")) {
			Data.Place p;
			synchronized (this) {
				p = data.place(query.get("city"), query.get("address"));
			}
			if (p == null) throw new Fail(404, "未找到该地址");
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(p).getBytes(StandardCharsets.UTF_8));
		} else if (port == 100 && path.equals("/Basic/B_notify/notify.html")) {
			String html;
			synchronized (this) {
				log(new Req(verb, "Basic/notify", query, body, null, false));
				html = api.noticePage(data, query.get("pk"));
			}
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (port == 100 && path.equalsIgnoreCase("/ashx/GetBarCode.ashx")) {
			Object result;
			synchronized (this) {
				log(new Req(verb, "ashx/GetBarCode", query, body, null, false));
				result = api.barCode(data, query);
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
		} else {
			throw new Fail(404, "找不到:" + path);
		}
	}

	private void log(Req r) {
		Call c = new Call();
		c.verb = r.verb;
		c.route = r.route;
		c.query = r.query;
		c.https = r.https;
		c.userId = r.userId;
		c.body = r.isMultipart() ? null : r.text();
		calls.add(c);
	}

	static String cookie(List<String> headers) {
		if (headers == null) return null;
		for (String h : headers) {
			for (String part : h.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
			}
		}
		return null;
	}

	/** Numeric comparison of dotted versions ("2.0.0" vs "2.0.10"); a missing version is lowest. */
	static int compareVersions(String a, String b) {
		if (a == null || a.isEmpty()) return -1;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** One API request: its query, its body (JSON or multipart form) and the session's user. */
	static class Req {
		final String verb, route, contentType;
		final Map<String, String> query;
		final byte[] body;
		final boolean https;
		String userId, newSession;

		Req(String verb, String route, Map<String, String> query, byte[] body, String contentType, boolean https) {
			this.verb = verb;
			this.route = route;
			this.query = query;
			this.body = body;
			this.contentType = contentType;
			this.https = https;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		boolean isMultipart() {
			return contentType != null && contentType.startsWith("multipart/form-data");
		}

		JsonObject json() {
			try {
				JsonObject o = JsonParser.parseString(text()).getAsJsonObject();
				return o;
			} catch (Exception e) {
				throw new Fail(400, "请求内容不正确");
			}
		}

		String q(String key) {
			String v = query.get(key);
			return v == null ? "" : v;
		}

		int qi(String key, int def) {
			try {
				return Integer.parseInt(query.get(key));
			} catch (Exception e) {
				return def;
			}
		}

		double qd(String key) {
			try {
				return Double.parseDouble(query.get(key));
			} catch (Exception e) {
				return 0;
			}
		}

		/** The parts of a multipart/form-data body by name. */
		Map<String, byte[]> parts() {
			Map<String, byte[]> parts = new HashMap<>();
			if (!isMultipart()) return parts;
			String boundary = null;
			for (String p : contentType.split(";")) {
				p = p.trim();
				if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
			}
			if (boundary == null) return parts;
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, start);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2; // the CRLF before the delimiter
				String name = null;
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition")) {
						for (String a : line.split(";")) {
							a = a.trim();
							if (a.startsWith("name=")) name = a.substring(5).replace("\"", "");
						}
					}
				}
				if (name != null && dataEnd >= headEnd + 4) {
					byte[] v = new byte[dataEnd - headEnd - 4];
					System.arraycopy(body, headEnd + 4, v, 0, v.length);
					parts.put(name, v);
				}
				pos = next;
			}
			return parts;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	/** The start command's server: every listener plus the appliance on port 80, until killed. */
	public static void main(String[] args) throws Exception {
		start();
		try {
			MacDevice.start(80);
		} catch (IOException e) {
			System.err.println("appliance stand-in not started on port 80: " + e);
		}
		System.out.println("stand-in server: https 443, http 8000 and 100; appliance on 80");
		Thread.currentThread().join();
	}

	static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		if (pageSize <= 0) return list;
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		if (from >= list.size()) return Collections.emptyList();
		return list.subList(from, Math.min(list.size(), from + pageSize));
	}
}
