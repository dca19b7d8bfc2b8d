// A working replacement for the app's own backend, which can't be had here (a stand-in, not the real server).
// One small HTTP server on 127.0.0.1:80 (stubs/hosts sends every host name the app uses to it): JSON from
// /api.php?map=<name>&..., image uploads and the images stored, and the plain pages the app's WebViews load.
// Its data is held in memory, seeded from stubs/data.json (its pictures from stubs/images) at each start or reset;
// writes change later reads.
// The answers of each part of the app stand in the *Api classes beside this one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

	/** One map= value: answers the whole JSON object. */
	public interface Api {
		JsonObject answer(Req r);
	}

	/** One page path (its start, as /post/addnew): answers HTML. */
	public interface Page {
		String html(Req r);
	}

	/** Thrown by a handler to answer an error: ec other than 200, with em. */
	public static class Refused extends RuntimeException {
		final int ec;

		public Refused(int ec, String em) {
			super(em);
			this.ec = ec;
		}
	}

	/** A request: its path, the parameters of the query and the form, and the files of a multipart body. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int num(String name, int orElse) {
			return number(str(name), orElse);
		}

		/** A place's lng or lat: 0 when it is missing. */
		public double coordinate(String name) {
			return str(name).isEmpty() ? 0 : Double.parseDouble(str(name));
		}
	}

	private static Backend running;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private JsonObject db;

	/** Starts the server once per process, or resets its data when it runs already. */
	public static synchronized Backend start() throws Exception {
		if (running == null) {
			Backend b = new Backend();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) {
					running.serve(ex);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			running = b;
		}
		running.reset();
		return running;
	}

	/** Seeds the data again and answers each map and page as its *Api does (a test may have replaced one). */
	public synchronized void reset() throws Exception {
		apis.clear();
		pages.clear();
		AccountApi.register(this);
		StartApi.register(this);
		HomeApi.register(this);
		ForumApi.register(this);
		ShopApi.register(this);
		CouponApi.register(this);
		db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		stored.clear();
		// the seed data's pictures are served as uploads are
		for (File picture : new File("stubs/images").listFiles()) {
			stored.put("/upload/" + picture.getName(), Files.readAllBytes(picture.toPath()));
		}
		sessions.clear();
	}

	/** Answers the map with the api; returns the one it replaces. */
	public Api api(String map, Api api) {
		return apis.put(map, api);
	}

	public void page(String pathStart, Page page) {
		pages.put(pathStart, page);
	}

	// ---- data ----

	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	public JsonObject find(String table, int id) {
		for (JsonElement e : table(table)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The row of the id; refuses a missing one with 404 and the message. */
	public JsonObject existing(String table, int id, String missing) {
		JsonObject row = find(table, id);
		if (row == null) {
			throw new Refused(404, missing);
		}
		return row;
	}

	/** The first row of the table that holds the value under the key and the other value under the other key, or null. */
	public JsonObject findBy(String table, String key, int value, String otherKey, int otherValue) {
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (num(row, key) == value && num(row, otherKey) == otherValue) {
				return row;
			}
		}
		return null;
	}

	/** Takes away the rows of the table that hold the value under the key. */
	public void removeWhere(String table, String key, int value) {
		for (JsonElement e : where(table(table), key, value)) {
			table(table).remove(e);
		}
	}

	/** Adds a row with the next free id. */
	public JsonObject insert(String table, JsonObject row) {
		int max = 0;
		for (JsonElement e : table(table)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		}
		row.addProperty("id", max + 1);
		table(table).add(row);
		return row;
	}

	/** The rows of page r.page (0 first), 10 to a page. */
	public JsonArray page(JsonArray rows, Req r) {
		JsonArray out = new JsonArray();
		int from = Math.max(0, r.num("page", 0)) * 10;
		for (int i = from; i < rows.size() && i < from + 10; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The rows that hold the value under the key. */
	public static JsonArray where(JsonArray rows, String key, int value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.getAsInt() == value) {
				out.add(e);
			}
		}
		return out;
	}

	/** How many rows hold the value under the key. */
	public static int count(JsonArray rows, String key, int value) {
		return where(rows, key, value).size();
	}

	/** The rows, the last added first. */
	public static JsonArray newest(JsonArray rows) {
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The rows in the order given; equal ones keep theirs. */
	public static JsonArray sorted(JsonArray rows, Comparator<JsonElement> order) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : rows) {
			list.add(e);
		}
		Collections.sort(list, order);
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(e);
		}
		return out;
	}

	public static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	/** The text under the key, "" when it is missing or null. */
	public static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** The whole number the text holds, or orElse. */
	public static int number(String s, int orElse) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return orElse;
		}
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The row, when the member owns it (its member_id); else refuses with 403 and the message. */
	public static JsonObject mine(JsonObject row, JsonObject m, String refusal) {
		if (num(row, "member_id") != num(m, "id")) {
			throw new Refused(403, refusal);
		}
		return row;
	}

	// ---- members ----

	/** Starts a session for the member and answers its key, the plum_session_api later calls carry. */
	public String openSession(int memberId) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, memberId);
		return key;
	}

	/** The member of the request's session, or null when there is none or it is unknown. */
	public JsonObject memberOrNull(Req r) {
		Integer id = sessions.get(r.str("plum_session_api"));
		return id == null ? null : find("members", id);
	}

	/** The same answer under two maps: the member's one refuses a caller without a session, the user's one doesn't. */
	public void memberAndUserApi(String memberMap, String userMap, final Api api) {
		api(memberMap, new Api() {
			@Override
			public JsonObject answer(Req r) {
				member(r);
				return api.answer(r);
			}
		});
		api(userMap, api);
	}

	/** The member of the request's session; refuses a missing or unknown one. */
	public JsonObject member(Req r) {
		JsonObject m = memberOrNull(r);
		if (m == null) {
			throw new Refused(401, "请先登录");
		}
		return m;
	}

	// ---- answers ----

	public static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("ec", 200);
		o.addProperty("em", "成功");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	public static JsonObject error(int ec, String em) {
		JsonObject o = new JsonObject();
		o.addProperty("ec", ec);
		o.addProperty("em", em);
		return o;
	}

	/** The data of an answer that only says what was done. */
	public static JsonObject msg(String msg) {
		JsonObject data = new JsonObject();
		data.addProperty("msg", msg);
		return data;
	}

	// ---- pages ----

	/** Escapes text for the pages whose attributes stand in double quotes (the 我 tab's, the coupons'). */
	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Escapes text for the pages whose attributes stand in single quotes (the forum's, the shops'). */
	public static String escSingle(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/** A plain page. */
	public static String doc(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A page sized to the phone's width (the forum's, the shops'). */
	public static String webPage(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + escSingle(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** The page after a form is kept: it says so and goes back. */
	public static String savedPage(String done) {
		return webPage(done, "<p>" + done + " <a href='plum://plum;action=navBack;plumend'>返回</a></p>"
				+ "<script>location.href='plum://plum;action=navBack;plumend';</script>");
	}

	/** A hidden field of a web page's form. */
	public static String hidden(String name, String value) {
		return "<input type='hidden' name='" + name + "' value='" + escSingle(value) + "'>";
	}

	/** Keeps uploaded bytes and answers the path they are served back from. */
	public String store(String name, byte[] bytes) {
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
		stored.put(path, bytes);
		return path;
	}

	private void serve(HttpExchange ex) {
		try {
			Req r = read(ex);
			byte[] body;
			String type;
			// a map that answers a page (as api_coupon_addnew, which the app loads in a WebView) is a Page
			// registered under "/api.php?map=<name>"
			String at = r.path.endsWith("/api.php") ? r.path + "?map=" + r.str("map") : r.path;
			synchronized (this) {
				if (r.path.endsWith("/api.php") && !pages.containsKey(at)) {
					Api api = apis.get(r.str("map"));
					JsonObject answer;
					try {
						answer = api == null ? error(404, "未知接口 " + r.str("map")) : api.answer(r);
					} catch (Refused e) {
						answer = error(e.ec, e.getMessage());
					}
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				} else if (r.path.startsWith("/upload/")) {
					body = stored.get(r.path);
					type = "image/png";
				} else {
					body = null;
					type = "text/html; charset=utf-8";
					for (Map.Entry<String, Page> p : pages.entrySet()) {
						if (at.startsWith(p.getKey())) {
							body = p.getValue().html(r).getBytes(StandardCharsets.UTF_8);
							break;
						}
					}
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		form(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(r, buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (buf.size() > 0) {
			form(r, new String(buf.toByteArray(), StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Req r, String query) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			String name = attribute(headers, "name");
			String file = attribute(headers, "filename");
			if (file != null) {
				r.files.put(file.isEmpty() ? name : file, content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}
}
