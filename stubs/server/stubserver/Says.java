// Stand-in backend: the posts community (labels, says, comments and replies, likes, collections, unread notices).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Says {

	static void register(StubServer s) {
		Store st = s.store;
		s.route("getsaytab/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : st.table("labels")) {
				out.add(pick(l, "id", "name", "color", "num"));
			}
			out.sort(Comparator.comparingInt(o -> Integer.parseInt(o.optString("num"))));
			return Store.list(out);
		});
		s.route("getsaylist/", r -> rows(st, newest(r.p("id").isEmpty() ? new ArrayList<JSONObject>(st.table("says"))
				: st.all("says", "label", r.p("id")), "date"), r.p("page")));
		s.route("mysaylist/", r -> rows(st, newest(st.all("says", "user", r.user), "date"), r.p("page")));
		s.route("getothersaylist/", r -> rows(st, newest(st.all("says", "user", r.p("id")), "date"), r.p("page")));
		s.route("mycollectsay/", r -> {
			List<JSONObject> says = new ArrayList<JSONObject>();
			for (JSONObject c : newest(st.all("say_collects", "user", r.user), "date")) {
				JSONObject say = st.byId("says", c.optString("say"));
				if (say != null) {
					says.add(say);
				}
			}
			return rows(st, says, r.p("page"));
		});
		s.route("saydetail/", r -> {
			JSONObject say = st.byId("says", r.p("id"));
			if (say == null) {
				return "[]";
			}
			JSONObject o = row(st, say);
			for (int i = 1; i <= 6; i++) {
				o.put("img" + i, say.optString("img" + i));
			}
			return o.put("colnum", String.valueOf(st.all("say_collects", "say", say.getString("id")).size()))
					.put("israise", String.valueOf(mine(st, "say_likes", r.user, say) != null))
					.put("iscol", String.valueOf(mine(st, "say_collects", r.user, say) != null));
		});
		s.route("getsayreply/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : Store.page(newest(st.all("say_comments", "say", r.p("id")), "date"), r.p("page"), 10)) {
				JSONObject o = pick(c, "id", "user", "content", "date");
				st.putUser(o, "user__", c.optString("user"));
				JSONArray f = new JSONArray();
				for (JSONObject sub : st.all("say_subreplies", "comment", c.getString("id"))) {
					JSONObject so = pick(sub, "id", "user", "touser", "content", "date");
					st.putUser(so, "user__", sub.optString("user"));
					st.putUser(so, "touser__", sub.optString("touser"));
					f.put(so);
				}
				out.add(o.put("fcomment", f));
			}
			return Store.list(out);
		});
		s.route("replysay/", r -> {
			JSONObject say = st.byId("says", r.p("id"));
			if (say == null) {
				return Store.err("1001", "no such say");
			}
			st.insert("say_comments", new JSONObject().put("say", r.p("id")).put("user", r.user).put("content", r.p("content"))
					.put("date", Store.now()).put("is_read", String.valueOf(r.user.equals(say.optString("user")))));
			return Store.ok();
		});
		s.route("commentreplysay/", r -> {
			if (st.byId("say_comments", r.p("id")) == null) {
				return Store.err("1001", "no such comment");
			}
			st.insert("say_subreplies", new JSONObject().put("comment", r.p("id")).put("user", r.user).put("touser", r.p("touserid"))
					.put("content", r.p("content")).put("date", Store.now()).put("is_read", String.valueOf(r.user.equals(r.p("touserid")))));
			return Store.ok();
		});
		s.route("collectsay/", r -> mark(st, r, "say_collects", true));
		s.route("cancelcollectsay/", r -> mark(st, r, "say_collects", false));
		s.route("raisesay/", r -> mark(st, r, "say_likes", true));
		s.route("cancelraisesay/", r -> mark(st, r, "say_likes", false));
		s.route("deletesay/", r -> {
			JSONObject say = own(st, r);
			if (say == null) {
				return Store.err("1001", "not your say");
			}
			st.table("says").remove(say);
			for (String t : new String[] {"say_likes", "say_collects", "say_comments"}) {
				for (JSONObject row : st.all(t, "say", say.getString("id"))) {
					st.table(t).remove(row);
					if (t.equals("say_comments")) {
						st.table("say_subreplies").removeAll(st.all("say_subreplies", "comment", row.getString("id")));
					}
				}
			}
			return Store.ok();
		});
		s.route("createsay/", r -> {
			JSONObject say = new JSONObject().put("user", r.user).put("date", Store.now());
			for (int i = 1; i <= 6; i++) {
				say.put("img" + i, "");
			}
			st.insert("says", edit(say, r));
			return new JSONObject().put("success", "true").put("id", say.getString("id"));
		});
		s.route("editsay/", r -> {
			JSONObject say = own(st, r);
			if (say == null) {
				return Store.err("1001", "not your say");
			}
			edit(say, r);
			return Store.ok();
		});
		s.route("unreadsay/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.table("say_comments")) {
				JSONObject say = st.byId("says", c.optString("say"));
				if (say != null && r.user.equals(say.optString("user"))) {
					unread(st, out, c, say);
				}
			}
			for (JSONObject sub : st.all("say_subreplies", "touser", r.user)) {
				JSONObject c = st.byId("say_comments", sub.optString("comment"));
				JSONObject say = c == null ? null : st.byId("says", c.optString("say"));
				if (say != null) {
					unread(st, out, sub, say);
				}
			}
			return Store.list(newest(out, "date"));
		});
	}

	/** A say as the lists show it: the 14 keys, counts from the tables. */
	static JSONObject row(Store st, JSONObject say) throws Exception {
		JSONObject o = pick(say, "id", "user", "title", "label", "content", "date");
		st.putUser(o, "user__", say.optString("user"));
		o.put("user__is_superuser", o.getString("user__is_admin_2"));
		JSONObject l = st.byId("labels", say.optString("label"));
		return o.put("label__name", l == null ? "" : l.optString("name")).put("label__color", l == null ? "" : l.optString("color"))
				.put("raisenum", String.valueOf(st.all("say_likes", "say", say.getString("id")).size()))
				.put("talknum", String.valueOf(st.all("say_comments", "say", say.getString("id")).size()));
	}

	static String rows(Store st, List<JSONObject> says, String page) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject say : Store.page(says, page, 10)) {
			out.add(row(st, say));
		}
		return Store.list(out);
	}

	static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, row.optString(k));
		}
		return o;
	}

	/** Sorts rows by the date key, newest first, the higher id first on a tie. */
	static List<JSONObject> newest(List<JSONObject> rows, String key) {
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString(key)).thenComparingLong(o -> Long.parseLong(o.optString("id")))
				.reversed());
		return rows;
	}

	private static JSONObject mine(Store st, String table, String user, JSONObject say) {
		for (JSONObject row : st.all(table, "user", user)) {
			if (row.optString("say").equals(say.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	private static String mark(Store st, StubServer.Req r, String table, boolean on) throws Exception {
		JSONObject say = st.byId("says", r.p("id"));
		if (say == null) {
			return Store.err("1001", "no such say");
		}
		JSONObject m = mine(st, table, r.user, say);
		if (on && m == null) {
			JSONObject row = st.insert(table, new JSONObject().put("user", r.user).put("say", r.p("id")));
			if (table.equals("say_collects")) {
				row.put("date", Store.now());
			}
		} else if (!on && m != null) {
			st.table(table).remove(m);
		}
		return Store.ok();
	}

	/** The say named by id if the current user wrote it, else null. */
	private static JSONObject own(Store st, StubServer.Req r) {
		JSONObject say = st.byId("says", r.p("id"));
		return say != null && r.user.equals(say.optString("user")) ? say : null;
	}

	private static JSONObject edit(JSONObject say, StubServer.Req r) throws Exception {
		return say.put("title", r.p("title")).put("label", r.p("label")).put("content", r.p("content"));
	}

	/** Adds an unread comment or reply as a notice about say and marks it read. */
	private static void unread(Store st, List<JSONObject> out, JSONObject c, JSONObject say) throws Exception {
		if ("false".equals(c.optString("is_read"))) {
			c.put("is_read", "true");
			JSONObject u = st.byId("users", c.optString("user"));
			out.add(pick(say, "id", "user").put("user__name", u == null ? "" : u.optString("name"))
					.put("content", c.optString("content")).put("date", c.optString("date")));
		}
	}
}
