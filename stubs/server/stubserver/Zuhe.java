// Stand-in backend: the portfolio calendar (banners, days, portfolios, likes, collections, comments, help) and the share server.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Zuhe {

	static void register(StubServer s) {
		Store st = s.store;
		// seeded rows give only a time ("T11:00:00"); the day is their portfolio's publication date
		for (String t : new String[] {"zuhe_collects", "zuhe_comments", "zuhe_replies"}) {
			for (JSONObject row : st.table(t)) {
				if (row.optString("date").startsWith("T")) {
					String zid = t.equals("zuhe_replies") ? st.byId("zuhe_comments", row.optString("talk")).optString("zuhe") : row.optString("zuhe");
					try {
						row.put("date", startDate(st.byId("zuhe", zid)) + row.optString("date"));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		s.route("ManBanner/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject b : st.table("banners")) {
				out.add(Says.pick(b, "id", "style", "img", "title").put("link", s.link(b.optString("link"))));
			}
			return Store.list(out);
		});
		s.route("Help/", r -> Store.list(st.table("help")));
		s.route("Calendar/", r -> {
			LocalDate now = LocalDate.now();
			int year = r.p("year").isEmpty() ? now.getYear() : Integer.parseInt(r.p("year"));
			int month = r.p("month").isEmpty() ? now.getMonthValue() : Integer.parseInt(r.p("month"));
			int days = r.p("day").isEmpty() ? now.lengthOfMonth() : Integer.parseInt(r.p("day"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int d = 1; d <= days; d++) {
				LocalDate date = LocalDate.of(year, month, d);
				List<JSONObject> zs = ofDate(st, date.toString());
				double top = -Double.MAX_VALUE;
				String buy = "false";
				for (JSONObject z : zs) {
					top = Math.max(top, Double.parseDouble(rate(st, z)));
					if (collect(st, r.user, z) != null) {
						buy = "true";
					}
				}
				String type = !zs.isEmpty() ? "1" : Quotes.trading(date) && date.isAfter(now) ? "2" : "0";
				out.add(new JSONObject().put("type", type).put("toprate", zs.isEmpty() ? "0.00" : Quotes.fmt(top)).put("isbuy", buy)
						.put("isover", String.valueOf(!zs.isEmpty() && over(zs.get(0)))));
			}
			return Store.list(out);
		});
		s.route("ZuHeList/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject z : ofDate(st, r.p("date"))) {
				out.add(new JSONObject().put("id", z.getString("id")).put("style", z.getString("style")).put("good", z.getString("good"))
						.put("colnum", z.getString("colnum")).put("code", z.getJSONArray("stocks"))
						.put("starttime", startDate(z)).put("endtime", endDate(z)));
			}
			return Store.list(out);
		});
		s.route("ZuHeDetail/", r -> {
			JSONObject z = st.byId("zuhe", r.p("groupid"));
			if (z == null) {
				return "[]";
			}
			return new JSONObject().put("good", z.getString("good")).put("stocklist", z.getJSONArray("stocks"))
					.put("iscol", String.valueOf(collect(st, r.user, z) != null))
					.put("israised", String.valueOf(mine(st, "zuhe_likes", r.user, z) != null))
					.put("starttime", startDate(z).replace("-", "")).put("endtime", endDate(z).replace("-", ""))
					.put("continuedate", String.valueOf(held(z))).put("type", z.getString("style"));
		});
		s.route("ZuHeFocus/", r -> {
			JSONObject z = st.byId("zuhe", r.p("groupid"));
			if (z == null || mine(st, "zuhe_likes", r.user, z) != null) {
				return Store.err("1001", z == null ? "no such portfolio" : "already liked");
			}
			st.insert("zuhe_likes", new JSONObject().put("user", r.user).put("zuhe", z.getString("id")));
			z.put("good", String.valueOf(z.getInt("good") + 1));
			return Store.ok();
		});
		s.route("ZuHeColl/", r -> {
			JSONObject z = st.byId("zuhe", r.p("groupid"));
			if (z == null) {
				return Store.err("1001", "no such portfolio");
			}
			if (collect(st, r.user, z) == null) {
				st.insert("zuhe_collects", new JSONObject().put("user", r.user).put("zuhe", z.getString("id")).put("date", Store.now()));
				z.put("colnum", String.valueOf(z.getInt("colnum") + 1));
			}
			return Store.ok();
		});
		s.route("RemoveCol/", r -> {
			JSONObject z = st.byId("zuhe", r.p("groupid"));
			JSONObject c = z == null ? null : collect(st, r.user, z);
			if (c != null) {
				st.table("zuhe_collects").remove(c);
				z.put("colnum", String.valueOf(Math.max(0, z.getInt("colnum") - 1)));
			}
			return Store.ok();
		});
		s.route("CollectList/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.all("zuhe_collects", "user", r.user)) {
				JSONObject z = st.byId("zuhe", c.getString("zuhe"));
				if (z != null && (r.p("type").equals("1") || !over(z))) {
					out.add(new JSONObject().put("zuhe__id", z.getString("id")).put("zuhe__style", z.getString("style"))
							.put("zuhe__good", z.getString("good")).put("zuhe__colnum", z.getString("colnum"))
							.put("zuhe__starttime", startDate(z)).put("zuhe__endtime", endDate(z)).put("date", c.getString("date"))
							.put("zuhe__rate", rate(st, z)).put("zuhe__ondate", String.valueOf(held(z))).put("zuhe__toprate", top(st, z)));
				}
			}
			String key = r.p("sortnum").equals("1") ? "zuhe__starttime" : r.p("sortnum").equals("2") ? "zuhe__rate" : "date";
			out.sort(key.equals("zuhe__rate") ? Comparator.comparingDouble((JSONObject o) -> o.optDouble(key)).reversed()
					: Comparator.comparing((JSONObject o) -> o.optString(key)).reversed());
			return Store.list(Store.page(out, r.p("page"), 5));
		});
		s.route("TakeAll/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject z : st.table("zuhe")) {
				out.add(new JSONObject().put("id", z.getString("id")).put("style", z.getString("style")).put("starttime", startDate(z))
						.put("endtime", endDate(z)).put("rate", rate(st, z)));
			}
			out.sort(Comparator.comparing((JSONObject o) -> o.optString("starttime")).reversed().thenComparing(o -> o.optString("style")));
			return Store.list(Store.page(out, r.p("page"), 10));
		});
		s.route("Messleave/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : Says.newest(st.all("zuhe_comments", "zuhe", r.p("groupid")), "date")) {
				List<JSONObject> replies = replies(st, c.getString("id"));
				JSONObject o = new JSONObject().put("id", c.getString("id")).put("user__id", c.getString("user"))
						.put("content", c.getString("content")).put("date", c.getString("date")).put("num", String.valueOf(replies.size()))
						.put("list", new JSONArray(replies.subList(0, Math.min(3, replies.size()))));
				st.putUser(o, "user__", c.getString("user"));
				out.add(o);
			}
			return Store.list(Store.page(out, r.p("page"), 10));
		});
		s.route("AllMes/", r -> Store.list(replies(st, r.p("talkid"))));
		s.route("Rec/", r -> {
			if (st.byId("zuhe", r.p("groupid")) == null || r.p("content").trim().isEmpty()) {
				return Store.err("1002", "empty parameter");
			}
			st.insert("zuhe_comments", new JSONObject().put("zuhe", r.p("groupid")).put("user", r.user)
					.put("content", r.p("content")).put("date", Store.now()));
			return Store.ok();
		});
		s.route("RecOther/", r -> {
			if (st.byId("zuhe_comments", r.p("talkid")) == null || r.p("content").trim().isEmpty()) {
				return Store.err("1002", "empty parameter");
			}
			st.insert("zuhe_replies", new JSONObject().put("talk", r.p("talkid")).put("user", r.user).put("to_user", r.p("touserid"))
					.put("content", r.p("content")).put("date", Store.now()).put("is_read", "false"));
			return Store.ok();
		});
		s.openRoute("share/UpdateShare/", r -> {
			byte[] img = r.files.get("inputFile");
			if (img == null) {
				return Store.err("1002", "no file");
			}
			JSONObject u = st.insert("uploads", new JSONObject());
			u.put("filename", "share/" + u.getString("id") + ".jpg");
			st.media.put(u.getString("filename"), img);
			return new JSONObject().put("success", "1").put("data", new JSONArray().put(u));
		});
		for (String path : new String[] {"share/ShareZuHe/", "share/ShareZuHeDetail/"}) {
			s.openRoute(path, r -> {
				JSONObject row = st.insert("shares", new JSONObject().put("payload", new JSONObject(r.body).toString()));
				return new JSONObject().put("success", "1").put("id", row.getString("id"));
			});
		}
	}

	/** Publication date (yyyy-MM-dd): the column day counts trading days back from the latest one. */
	public static String startDate(JSONObject z) {
		return start(z).toString();
	}

	/** Last holding day (yyyy-MM-dd): a portfolio is held 10 trading days. */
	public static String endDate(JSONObject z) {
		return Quotes.shift(start(z), 9).toString();
	}

	/** Cumulative return in percent: the average over the stocks of the close on the last day held so far over the open on the first. */
	public static String rate(Store s, JSONObject z) {
		return Quotes.fmt(gain(s, z, upTo(z)));
	}

	private static LocalDate start(JSONObject z) {
		return Quotes.shift(Quotes.lastDay(), Integer.parseInt(z.optString("day", "0")));
	}

	private static LocalDate upTo(JSONObject z) {
		LocalDate end = Quotes.shift(start(z), 9), last = Quotes.lastDay();
		return end.isBefore(last) ? end : last;
	}

	private static double gain(Store s, JSONObject z, LocalDate day) {
		JSONArray syms = z.optJSONArray("stocks");
		double sum = 0;
		int n = 0;
		for (int i = 0; i < syms.length(); i++) {
			JSONObject stock = s.find("stocks", "symbol", syms.optString(i));
			if (stock != null) {
				sum += Quotes.close(stock, day) / Quotes.open(stock, start(z)) - 1;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n * 100;
	}

	/** Trading days held so far, 1..10. */
	private static int held(JSONObject z) {
		int n = 1;
		for (LocalDate d = start(z), to = upTo(z); d.isBefore(to); d = Quotes.shift(d, 1)) {
			n++;
		}
		return n;
	}

	/** The best cumulative return reached on any day held so far. */
	private static String top(Store s, JSONObject z) {
		double best = -Double.MAX_VALUE;
		for (LocalDate d = start(z), to = upTo(z); !d.isAfter(to); d = Quotes.shift(d, 1)) {
			best = Math.max(best, gain(s, z, d));
		}
		return Quotes.fmt(best);
	}

	private static boolean over(JSONObject z) {
		return LocalDate.parse(endDate(z)).isBefore(LocalDate.now());
	}

	/** The portfolios published on date, by style. */
	private static List<JSONObject> ofDate(Store s, String date) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject z : s.table("zuhe")) {
			if (startDate(z).equals(date)) {
				out.add(z);
			}
		}
		out.sort(Comparator.comparing(o -> o.optString("style")));
		return out;
	}

	private static JSONObject mine(Store s, String table, String user, JSONObject z) {
		for (JSONObject row : s.all(table, "user", user)) {
			if (row.optString("zuhe").equals(z.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject collect(Store s, String user, JSONObject z) {
		return mine(s, "zuhe_collects", user, z);
	}

	/** The replies to comment talk, oldest first. */
	private static List<JSONObject> replies(Store s, String talk) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : s.all("zuhe_replies", "talk", talk)) {
			JSONObject o = new JSONObject().put("user__id", c.getString("user")).put("to_user", c.getString("to_user"))
					.put("content", c.getString("content")).put("date", c.getString("date"));
			s.putUser(o, "user__", c.getString("user"));
			s.putUser(o, "to_user__", c.getString("to_user"));
			out.add(o);
		}
		out.sort(Comparator.comparing(o -> o.optString("date")));
		return out;
	}
}
