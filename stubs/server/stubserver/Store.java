// Stand-in backend's store: tables of JSON rows in memory, loaded from seed.json, plus sessions, SMS codes and media.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** phone -> the SMS code last sent to it */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private int lastId = 1000;

	public List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			tables.put(name, t = new ArrayList<JSONObject>());
		}
		return t;
	}

	/** The first row of the table whose key holds value, or null. */
	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.optString(key, null))) {
				return row;
			}
		}
		return null;
	}

	public List<JSONObject> all(String table, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.optString(key, null))) {
				out.add(row);
			}
		}
		return out;
	}

	public JSONObject byId(String table, String id) {
		return find(table, "id", id);
	}

	/** Adds the row with a new id (a string) and returns it. */
	public JSONObject insert(String table, JSONObject row) throws Exception {
		row.put("id", String.valueOf(++lastId));
		table(table).add(row);
		return row;
	}

	public String newSession(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userId);
		return token;
	}

	/** The user id of the session named in a Cookie header, or null. */
	public String userOfCookie(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("sessionid=")) {
				return sessions.get(part.substring(10));
			}
		}
		return null;
	}

	/** Puts prefix+name, prefix+img and prefix+is_admin_2 of the user into out. */
	public void putUser(JSONObject out, String prefix, String userId) throws Exception {
		JSONObject u = byId("users", userId);
		out.put(prefix + "name", u == null ? "" : u.optString("name"));
		out.put(prefix + "img", u == null ? "" : u.optString("img"));
		out.put(prefix + "is_admin_2", u == null ? "false" : u.optString("is_admin_2", "false"));
	}

	public static String err(String code, String msg) {
		return "{\"success\":\"false\",\"err_code\":\"" + code + "\",\"err_msg\":" + JSONObject.quote(msg) + "}";
	}

	public static String ok() {
		return "{\"success\":\"true\"}";
	}

	/** A list as JSON text; exactly [] when empty. */
	public static String list(List<JSONObject> rows) {
		return rows.isEmpty() ? "[]" : new JSONArray(rows).toString();
	}

	/** The rows of page (1-based) of size n. */
	public static List<JSONObject> page(List<JSONObject> rows, String page, int n) {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			// page 1
		}
		int from = Math.min(rows.size(), (p - 1) * n);
		return new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + n)));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** A file shipped beside this class, such as seed.json or media/banner/1.jpg (class path, else the source folder), or null. */
	public static byte[] file(String path) throws IOException {
		InputStream in = Store.class.getResourceAsStream(path);
		if (in == null) {
			File f = new File("stubs/server/stubserver/" + path);
			if (!f.isFile()) {
				return null;
			}
			in = new FileInputStream(f);
		}
		try (InputStream i = in) {
			return StubServer.readAll(i);
		}
	}

	/** A store loaded from seed.json. */
	public static Store seeded() throws Exception {
		JSONObject seed = new JSONObject(new String(file("seed.json"), StandardCharsets.UTF_8));
		Store s = new Store();
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String name = it.next();
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				s.table(name).add(rows.getJSONObject(i));
			}
		}
		return s;
	}
}
