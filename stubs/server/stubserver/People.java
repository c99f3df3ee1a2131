// Stand-in backend: other users' profiles and portfolio comments, follow lists, user search, follow and unfollow.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class People {

	static void register(StubServer s) {
		Store st = s.store;
		s.route("OtherPer/", r -> {
			JSONObject u = st.byId("users", r.p("otherid"));
			if (u == null) {
				return "[]";
			}
			List<JSONObject> top = new ArrayList<JSONObject>();
			for (JSONObject c : st.all("zuhe_collects", "user", u.getString("id"))) {
				JSONObject z = st.byId("zuhe", c.optString("zuhe"));
				if (z != null) {
					top.add(new JSONObject().put("zuhe__starttime", Zuhe.startDate(z)).put("zuhe__rate", Zuhe.rate(st, z))
							.put("zuhe__style", z.optString("style")).put("zuhe__id", z.getString("id")));
				}
			}
			top.sort((a, b) -> Double.compare(num(b.optString("zuhe__rate")), num(a.optString("zuhe__rate"))));
			JSONObject out = new JSONObject().put("otherid", u.getString("id")).put("othername", u.optString("name"))
					.put("othersex", u.optString("sex", "0")).put("otherintro", u.optString("intro"))
					.put("otherrurl", u.optString("img")).put("othermail", u.optString("mail")).put("openid", u.optString("openid"))
					.put("userphone", Account.phoneOf(u)).put("is_admin_2", u.optString("is_admin_2", "false"))
					.put("top3", new JSONArray(top.subList(0, Math.min(3, top.size()))));
			counts(st, out, u.getString("id"));
			return out;
		});
		s.route("OtherList/", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : st.all("zuhe_comments", "user", r.p("otherid"))) {
				JSONObject z = st.byId("zuhe", c.optString("zuhe"));
				list.add(new JSONObject().put("id", c.getString("id")).put("content", c.optString("content"))
						.put("date", c.optString("date")).put("replynum", String.valueOf(st.all("zuhe_replies", "talk", c.getString("id")).size()))
						.put("zuhe__id", c.optString("zuhe")).put("zuhe__style", z == null ? "" : z.optString("style"))
						.put("zuhe__starttime", z == null ? "" : Zuhe.startDate(z)));
			}
			list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
			return new JSONObject().put("talknum", String.valueOf(list.size())).put("list", new JSONArray(list));
		});
		s.route("FocusList/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject f : st.all("follows", "user", r.p("friendid"))) {
				addUser(st, out, f.optString("friend"), "isatt", r.user);
			}
			return Store.list(out);
		});
		s.route("FansList/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject f : st.all("follows", "friend", r.p("friendid"))) {
				addUser(st, out, f.optString("user"), "isatt", r.user);
			}
			return Store.list(out);
		});
		s.route("SeekFriend/", r -> {
			String key = r.p("keyword").trim();
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject u : st.table("users")) {
				String id = u.getString("id");
				if (key.isEmpty() ? !id.equals(r.user) : u.optString("name").contains(key) || u.optString("phone").contains(key)) {
					addUser(st, out, id, "isfriend", r.user);
				}
			}
			return Store.list(out);
		});
		s.route("AddFoucs/", r -> {
			String friend = r.p("friendid");
			if (st.byId("users", friend) == null) {
				return Store.err("1002", "no such user");
			}
			if (!follows(st, r.user, friend)) {
				st.insert("follows", new JSONObject().put("user", r.user).put("friend", friend));
			}
			return Store.ok();
		});
		s.route("CancelFoucs/", r -> {
			st.table("follows").removeIf(f -> f.optString("user").equals(r.user) && f.optString("friend").equals(r.p("friendid")));
			return Store.ok();
		});
	}

	/** Puts attentionnum (follows), fansnum (followers) and collectnum (collected portfolios) of the user into out. */
	static void counts(Store st, JSONObject out, String id) throws Exception {
		out.put("attentionnum", String.valueOf(st.all("follows", "user", id).size()))
				.put("fansnum", String.valueOf(st.all("follows", "friend", id).size()))
				.put("collectnum", String.valueOf(st.all("zuhe_collects", "user", id).size()));
	}

	private static boolean follows(Store st, String user, String friend) {
		for (JSONObject f : st.all("follows", "user", user)) {
			if (f.optString("friend").equals(friend)) {
				return true;
			}
		}
		return false;
	}

	/** Adds a user row {id, name, img, is_admin_2, flag}, flag telling whether me follows that user. */
	private static void addUser(Store st, List<JSONObject> out, String id, String flag, String me) throws Exception {
		if (st.byId("users", id) != null) {
			JSONObject row = new JSONObject().put("id", id).put(flag, String.valueOf(follows(st, me, id)));
			st.putUser(row, "", id);
			out.add(row);
		}
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return -1e9;
		}
	}
}
