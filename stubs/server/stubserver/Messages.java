// Stand-in backend: private messages, assistant messages, portfolio reminders, news and reply notices.
package stubserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messages {

	private static final String[] STYLES = {"激进型", "进取型", "稳健型"};

	static void register(StubServer s) {
		Store st = s.store;
		s.route("MessList/", r -> {
			Map<String, JSONObject> by = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : st.all("messages", "touser", r.user)) {
				String from = m.optString("fromuser"), date = m.optString("date").substring(0, 16).replace('T', ' ');
				if (!"false".equals(m.optString("is_read"))) {
					continue;
				}
				JSONObject o = by.get(from);
				if (o == null) {
					by.put(from, o = new JSONObject().put("id", from).put("unreadnum", "0").put("lastdate", ""));
					st.putUser(o, "", from);
				}
				o.put("unreadnum", String.valueOf(o.getInt("unreadnum") + 1));
				if (date.compareTo(o.getString("lastdate")) > 0) {
					o.put("lastdate", date);
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>(by.values());
			out.sort(Comparator.comparing((JSONObject o) -> o.optString("lastdate")).reversed());
			return Store.list(out);
		});
		s.route("readmessage/", r -> {
			for (JSONObject m : st.all("messages", "touser", r.user)) {
				if (m.optString("fromuser").equals(r.p("id"))) {
					m.put("is_read", "true");
				}
			}
			return Store.ok();
		});
		s.route("ChatList/", r -> {
			List<JSONObject> chat = new ArrayList<JSONObject>();
			for (JSONObject m : st.table("messages")) {
				String from = m.optString("fromuser"), to = m.optString("touser");
				if (from.equals(r.user) && to.equals(r.p("id")) || from.equals(r.p("id")) && to.equals(r.user)) {
					chat.add(m);
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : Store.page(Says.newest(chat, "date"), r.p("page"), 10)) {
				JSONObject o = Says.pick(m, "id", "content", "date").put("fromuser__id", m.optString("fromuser"));
				st.putUser(o, "fromuser__", m.optString("fromuser"));
				out.add(o);
			}
			return Store.list(out);
		});
		s.route("Chat/", r -> {
			st.insert("messages", new JSONObject().put("fromuser", r.user).put("touser", r.p("id")).put("content", r.p("content"))
					.put("date", Store.now()).put("is_read", "false"));
			return Store.ok();
		});
		s.route("ClearOne/", r -> Store.ok());
		s.route("ClearTwo/", r -> Store.ok());
		s.route("ClearThree/", r -> Store.ok());
		s.route("Helpone/", r -> notices(s, "1"));
		s.route("Helpthree/", r -> notices(s, "3"));
		s.route("Helptwo/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.all("zuhe_collects", "user", r.user)) {
				JSONObject z = st.byId("zuhe", c.optString("zuhe"));
				String end = z == null ? null : Zuhe.endDate(z);
				if (end != null && LocalDate.parse(end).isBefore(LocalDate.now())) {
					String name = STYLES[Integer.parseInt(z.optString("style")) - 1];
					out.add(new JSONObject().put("id", z.getString("id")).put("title", name).put("content", name + "组合" + Zuhe.startDate(z))
							.put("pubtime", end).put("style", "1").put("zuhe", z.getString("id")).put("date", end).put("link", ""));
				}
			}
			return Store.list(Says.newest(out, "pubtime"));
		});
		s.route("Helpfour/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : Store.page(Says.newest(st.all("zuhe_replies", "to_user", r.user), "date"), r.p("page"), 10)) {
				JSONObject o = Says.pick(c, "id", "user", "to_user", "content", "date", "is_read");
				st.putUser(o, "user__", c.optString("user"));
				st.putUser(o, "to_user__", c.optString("to_user"));
				JSONObject talk = st.byId("zuhe_comments", c.optString("talk"));
				JSONObject z = talk == null ? null : st.byId("zuhe", talk.optString("zuhe"));
				out.add(o.put("to__zuhe", talk == null ? "" : talk.optString("zuhe")).put("to__zuhe__style", z == null ? "" : z.optString("style")));
			}
			return Store.list(out);
		});
		s.route("Clearone/", r -> {
			JSONObject c = st.byId("zuhe_replies", r.p("id"));
			if (c == null || !r.user.equals(c.optString("to_user"))) {
				return Store.err("1001", "no such reply");
			}
			c.put("is_read", "true");
			return Store.ok();
		});
		// Each notice whose link starts with media/ is served as a small generated HTML page built
		// from its title and content; routes are registered once at setup, so notices added later
		// get no page.
		for (JSONObject n : st.table("notices")) {
			String link = n.optString("link");
			if (link.startsWith("media/")) {
				s.openRoute(link, r -> {
					r.contentType = "text/html; charset=utf-8";
					return "<html><head><meta charset=\"utf-8\"><title>" + n.optString("title") + "</title></head><body><h3>"
							+ n.optString("title") + "</h3><p>" + n.optString("content") + "</p></body></html>";
				});
			}
		}
	}

	/** The notices of one kind ("1" assistant, "3" news), newest first. */
	private static String notices(StubServer s, String kind) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : s.store.all("notices", "kind", kind)) {
			out.add(Says.pick(n, "id", "content", "title", "pubtime", "style", "zuhe", "date").put("link", s.link(n.optString("link"))));
		}
		return Store.list(Says.newest(out, "pubtime"));
	}
}
