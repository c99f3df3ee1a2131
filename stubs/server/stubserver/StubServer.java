// Stand-in for the app's backend, its share server and its market-quote feed: a small HTTP server over an in-memory store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	/** One request: query and form values merged in params, multipart files in files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String body = "";
		public String user;
		public String cookie;
		public String contentType = "application/json; charset=utf-8";

		Req(String path) {
			this.path = path;
		}

		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	public interface Handler {
		/** The reply body, or null for 404. */
		Object handle(Req r) throws Exception;
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Handler> open = new HashMap<String, Handler>();

	public StubServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		Account.register(this);
		People.register(this);
		Zuhe.register(this);
		Quotes.register(this);
		Says.register(this);
		Messages.register(this);
	}

	/** A route that needs a session: r.user is the logged-in user's id. */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** A route that works without a session. */
	public void openRoute(String path, Handler h) {
		open.put(path, h);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** A link stored relative (media/...) as the app gets it, with this server's address in front; an outside link or "" goes out as stored. */
	public String link(String path) {
		return path.startsWith("media/") ? url() + path : path;
	}

	public StubServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Req r = new Req(path);
		byte[] reply;
		int status = 200;
		try {
			parse(ex, r);
			Object out;
			synchronized (store) {
				Handler h = open.get(path);
				if (h == null && (h = routes.get(path)) != null) {
					r.user = store.userOfCookie(ex.getRequestHeaders().getFirst("Cookie"));
					if (r.user == null) {
						h = q -> Store.err("1000", "not logged in");
					}
				}
				if (h == null && path.startsWith("media/")) {
					h = q -> store.media.containsKey(path.substring(6)) ? store.media.get(path.substring(6)) : Store.file(path);
				}
				out = h == null ? null : h.handle(r);
			}
			if (out == null) {
				status = 404;
				reply = new byte[0];
			} else if (out instanceof byte[]) {
				r.contentType = path.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
				reply = (byte[]) out;
			} else {
				reply = out.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (r.cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + r.cookie + "; Path=/");
		}
		ex.getResponseHeaders().add("Content-Type", r.contentType);
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	private static void parse(HttpExchange ex, Req r) throws IOException {
		addForm(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "";
		}
		if (type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), r);
		} else {
			r.body = new String(body, StandardCharsets.UTF_8);
			if (type.startsWith("application/x-www-form-urlencoded")) {
				addForm(r, r.body);
			}
		}
	}

	private static void addForm(Req r, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			r.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server on the port given (default 8000) with the seed data, until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		StubServer s = new StubServer(port, Store.seeded()).start();
		System.out.println("stub server on " + s.url());
	}
}
