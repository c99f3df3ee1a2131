// Stand-in backend: sign-up, login, SMS codes, passwords, own profile, version, feedback and reservations.
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Account {

	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		Store st = s.store;
		s.openRoute("Phone/", r -> "{\"success\":\"" + (st.find("users", "phone", r.p("phone")) != null) + "\"}");
		s.openRoute("Code/", r -> {
			String phone = r.p("phone");
			if (phone.isEmpty()) {
				return Store.err("1002", "empty phone");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.codes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return Store.ok();
		});
		s.openRoute("Reg/", r -> {
			String phone = r.p("phone"), pwd = r.p("pwd");
			if (phone.isEmpty() || pwd.isEmpty() || r.p("token").isEmpty()) {
				return Store.err("1002", "empty parameter");
			}
			if (st.find("users", "phone", phone) != null) {
				return Store.err("1001", "phone registered");
			}
			if (st.codes.get(phone) == null) {
				return Store.err("1004", "no code");
			}
			if (!st.codes.get(phone).equals(r.p("token"))) {
				return Store.err("1003", "wrong code");
			}
			st.codes.remove(phone);
			JSONObject u = newUser(st, phone, pwd, "", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
			r.cookie = st.newSession(u.getString("id"));
			return new JSONObject().put("success", "true").put("phone", phone).put("id", u.getString("id"));
		});
		s.openRoute("Login/", r -> {
			if (r.p("phone").isEmpty() || r.p("pwd").isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			JSONObject u = st.find("users", "phone", r.p("phone"));
			if (u == null) {
				return Store.err("1002", "not registered");
			}
			if (!u.optString("pwd").equals(r.p("pwd"))) {
				return Store.err("1001", "wrong phone or password");
			}
			r.cookie = st.newSession(u.getString("id"));
			return new JSONObject().put("success", "true").put("id", u.getString("id"));
		});
		s.openRoute("StupThree/", r -> {
			if (r.p("openid").isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			JSONObject u = st.find("users", "openid", r.p("openid"));
			boolean first = u == null;
			if (first) {
				u = newUser(st, "", "", r.p("openid"), r.p("openname"));
			}
			r.cookie = st.newSession(u.getString("id"));
			return new JSONObject().put("success", "true").put("id", u.getString("id")).put("isfirst", String.valueOf(first));
		});
		s.openRoute("Forget/", r -> {
			String phone = r.p("phone");
			if (phone.isEmpty() || r.p("token").isEmpty() || r.p("pwd").isEmpty()) {
				return forgetErr("1004", "empty parameter");
			}
			JSONObject u = st.find("users", "phone", phone);
			if (u == null) {
				return forgetErr("1003", "not registered");
			}
			if (!r.p("token").equals(st.codes.get(phone))) {
				return forgetErr("1005", "wrong code");
			}
			st.codes.remove(phone);
			u.put("pwd", r.p("pwd"));
			return Store.ok();
		});
		s.route("Rele/", r -> {
			String phone = r.p("phone");
			if (phone.isEmpty() || r.p("token").isEmpty() || r.p("pwd").isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			if (!r.p("token").equals(st.codes.get(phone))) {
				return Store.err("1002", "wrong code");
			}
			JSONObject other = st.find("users", "phone", phone);
			if (other != null && !other.getString("id").equals(r.user)) {
				return Store.err("1001", "phone registered");
			}
			st.codes.remove(phone);
			st.byId("users", r.user).put("phone", phone).put("pwd", r.p("pwd"));
			return Store.ok();
		});
		s.route("ChangePhone/", r -> {
			String phone = r.p("newphone");
			if (phone.isEmpty() || r.p("token").isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			if (!r.p("token").equals(st.codes.get(phone))) {
				return Store.err("1001", "wrong code");
			}
			if (st.find("users", "phone", phone) != null) {
				return Store.err("1004", "phone registered");
			}
			st.codes.remove(phone);
			st.byId("users", r.user).put("phone", phone);
			return Store.ok();
		});
		s.route("ChangePsw/", r -> {
			if (r.p("oldpwd").isEmpty() || r.p("newpwd").isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			JSONObject u = st.byId("users", r.user);
			if (!u.optString("pwd").equals(r.p("oldpwd"))) {
				return Store.err("1001", "wrong password");
			}
			u.put("pwd", r.p("newpwd"));
			return Store.ok();
		});
		s.route("upterData/", r -> {
			JSONObject u = st.byId("users", r.user);
			for (String k : new String[] {"name", "intro", "sex", "mail"}) {
				if (r.params.containsKey(k)) {
					u.put(k, r.p(k).trim());
				}
			}
			byte[] file = r.files.get("file");
			if (file != null && file.length > 0) {
				int n = 1;
				while (st.media.containsKey("avatar/" + r.user + "_" + n + ".jpg")) {
					n++;
				}
				String path = "avatar/" + r.user + "_" + n + ".jpg";
				st.media.put(path, file);
				u.put("img", path);
			}
			return Store.ok();
		});
		s.route("PersonData/", r -> {
			JSONObject u = st.byId("users", r.user);
			JSONObject out = new JSONObject().put("userid", r.user).put("username", u.optString("name"))
					.put("userurl", u.optString("img")).put("userintro", u.optString("intro"))
					.put("usersex", u.optString("sex", "0")).put("usermail", u.optString("mail"))
					.put("openid", u.optString("openid")).put("userphone", phoneOf(u));
			People.counts(st, out, r.user);
			return out;
		});
		s.openRoute("UpdaterVer/", r -> {
			List<JSONObject> v = st.table("version");
			return v.isEmpty() ? Store.err("1001", "no version")
					: new JSONObject().put("success", "true").put("version", v.get(0).optString("version")).put("url", s.link(v.get(0).optString("url")));
		});
		s.route("BackFeed/", r -> {
			if (r.p("content").trim().isEmpty()) {
				return Store.err("1003", "empty parameter");
			}
			st.insert("feedback", new JSONObject().put("user", r.user).put("content", r.p("content").trim()).put("date", Store.now()));
			return Store.ok();
		});
		s.route("PlaceList/", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : st.all("reservations", "user", r.user)) {
				out.add(new JSONObject().put("id", row.getString("id")).put("schedule", row.optString("schedule")));
			}
			return Store.list(out);
		});
	}

	static JSONObject newUser(Store st, String phone, String pwd, String openid, String name) throws Exception {
		return st.insert("users", new JSONObject().put("phone", phone).put("pwd", pwd).put("openid", openid).put("name", name)
				.put("img", "").put("intro", "").put("sex", "0").put("mail", "").put("is_admin_2", "false"));
	}

	/** The phone, or for an account with only a social login a text longer than 11 characters. */
	static String phoneOf(JSONObject u) {
		return u.optString("phone").isEmpty() ? "openid:" + u.optString("openid") : u.optString("phone");
	}

	private static String forgetErr(String code, String msg) {
		return "{\"success\":\"false\",\"error_code\":\"" + code + "\",\"err_msg\":" + JSONObject.quote(msg) + "}";
	}
}
