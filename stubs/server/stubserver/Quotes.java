// Stand-in for the market-quote feed: daily, weekly, monthly and minute bars, latest quotes and intraday trends, computed from each stock's seeded base price and move pattern.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class Quotes {

	private static final LocalDate EPOCH = LocalDate.of(1970, 1, 5);

	static void register(StubServer s) {
		Store st = s.store;
		s.openRoute("quotes/kline.php", r -> {
			String rt = r.p("return_t");
			int num = r.p("num").isEmpty() ? 300 : Integer.parseInt(r.p("num"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (String sym : r.p("symbol").split(",")) {
				JSONObject stock = st.find("stocks", "symbol", sym);
				if (stock == null) {
					continue;
				}
				List<JSONObject> bars;
				if (rt.equals("3")) {
					bars = minuteBars(stock, Integer.parseInt(r.p("qt_type").isEmpty() ? "1" : r.p("qt_type")), num);
				} else if (!r.p("stime").isEmpty()) {
					bars = new ArrayList<JSONObject>();
					LocalDate to = LocalDate.parse(r.p("etime"));
					for (LocalDate d = LocalDate.parse(r.p("stime")); !d.isAfter(to) && !d.isAfter(lastDay()); d = d.plusDays(1)) {
						if (trading(d)) {
							bars.add(dayBar(stock, d));
						}
					}
				} else {
					bars = new ArrayList<JSONObject>();
					int days = rt.equals("2") ? num * 5 : rt.equals("1") ? num * 22 : num;
					for (int k = 1 - Math.min(days, 1000); k <= 0; k++) {
						bars.add(dayBar(stock, shift(lastDay(), k)));
					}
					if (!rt.isEmpty() && !rt.equals("0")) {
						bars = group(bars, rt.equals("2") ? 10 : 7);
					}
				}
				bars = bars.subList(Math.max(0, bars.size() - num), bars.size());
				if (r.p("desc").equals("1")) {
					Collections.reverse(bars);
				}
				out.addAll(bars);
			}
			return Store.list(out);
		});
		s.openRoute("quotes/stock.php", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (String sym : r.p("symbol").split(",")) {
				JSONObject stock = st.find("stocks", "symbol", sym);
				if (stock != null) {
					JSONObject b = dayBar(stock, lastDay());
					JSONObject q = new JSONObject();
					for (String k : new String[] {"LastClose", "Open", "High", "Low", "Volume", "Amount", "Symbol", "Name"}) {
						q.put(k, b.get(k));
					}
					q.put("NewPrice", b.get("Close"));
					q.put("PriceChangeRatio", fmt((b.getDouble("Close") / b.getDouble("LastClose") - 1) * 100));
					out.add(q);
				}
			}
			return Store.list(out);
		});
		s.openRoute("quotes/TheTimeTrend.php", r -> {
			LocalDate d = LocalDate.parse(r.p("Date"));
			JSONObject stock = st.find("stocks", "symbol", r.p("symbol"));
			if (!trading(d) || d.isAfter(LocalDate.now()) || stock == null) {
				r.contentType = "text/plain; charset=utf-8";
				return r.p("Date") + "  not open";
			}
			double[] p = minutes(stock, d);
			long[] v = volumes(stock, d);
			double sum = 0;
			long vol = 0;
			JSONArray out = new JSONArray();
			for (int t = 0; t < 240; t++) {
				sum += p[t] * v[t];
				vol += v[t];
				out.put(new JSONObject().put("Time", time(t)).put("Price", fmt(p[t])).put("AvgPrice", fmt(sum / vol))
						.put("Volume", String.valueOf(v[t])));
			}
			return out;
		});
	}

	static boolean trading(LocalDate d) {
		// Only weekends count as closed; stock exchanges also close on public holidays, which this
		// calendar still treats as trading days.
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	/** The latest trading day up to today. */
	static LocalDate lastDay() {
		LocalDate d = LocalDate.now();
		while (!trading(d)) {
			d = d.minusDays(1);
		}
		return d;
	}

	/** The trading day k trading days after (k &lt; 0: before) the trading day d. */
	static LocalDate shift(LocalDate d, int k) {
		for (; k > 0; k--) {
			do {
				d = d.plusDays(1);
			} while (!trading(d));
		}
		for (; k < 0; k++) {
			do {
				d = d.minusDays(1);
			} while (!trading(d));
		}
		return d;
	}

	/** Closing price on trading day d: the stock's move pattern, repeated without drift, plus a slow wave. */
	static double close(JSONObject stock, LocalDate d) {
		long days = ChronoUnit.DAYS.between(EPOCH, d);
		long n = days / 7 * 5 + Math.min(days % 7, 4);
		String[] moves = stock.optString("moves").split(",");
		int len = moves.length, i = (int) (n % len);
		double total = 0, part = 0;
		for (int k = 0; k < len; k++) {
			double m = Math.log(1 + Double.parseDouble(moves[k]) / 100);
			total += m;
			part += k < i ? m : 0;
		}
		// The price is made up and repeatable: the same stock and day always give the same value,
		// whereas a real quote feed reports market trades.
		return cent(stock.optDouble("base") * Math.exp(part - total * i / len + 0.08 * Math.sin(2 * Math.PI * n / (4 * len + 3))));
	}

	static double open(JSONObject stock, LocalDate d) {
		return cent(close(stock, shift(d, -1)) * (1 + 0.004 * Math.sin(d.toEpochDay() * 1.7)));
	}

	/** The 240 minute prices of trading day d, from the open to the close. */
	static double[] minutes(JSONObject stock, LocalDate d) {
		double o = open(stock, d), c = close(stock, d);
		int k = 1 + (int) (d.toEpochDay() % 3);
		double[] p = new double[240];
		for (int t = 0; t < 240; t++) {
			double x = (t + 1) / 240.0;
			p[t] = o + (c - o) * x + o * Math.sin(Math.PI * x) * (0.006 * Math.sin(Math.PI * x * k) + 0.0015 * Math.sin(t * 0.9 + k));
		}
		return p;
	}

	static long[] volumes(JSONObject stock, LocalDate d) {
		long base = 1000 + (stock.optString("symbol").hashCode() & 0xfff);
		long[] v = new long[240];
		for (int t = 0; t < 240; t++) {
			v[t] = Math.round(base * (1.5 + Math.sin(t * 0.37 + d.toEpochDay())) * (t < 30 || t >= 210 ? 1.6 : 1));
		}
		return v;
	}

	private static String time(int t) {
		int m = t < 120 ? 9 * 60 + 31 + t : 13 * 60 + 1 + t - 120;
		return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
	}

	private static double cent(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String fmt(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static JSONObject bar(JSONObject stock, String date, double[] p, long[] v, int from, int to, double open, double last) throws Exception {
		double hi = open, lo = open, amount = 0;
		long vol = 0;
		for (int t = from; t < to; t++) {
			hi = Math.max(hi, p[t]);
			lo = Math.min(lo, p[t]);
			vol += v[t];
			amount += v[t] * 100 * p[t];
		}
		return new JSONObject().put("Symbol", stock.getString("symbol")).put("code", stock.getString("symbol"))
				.put("Name", stock.getString("name")).put("Date", date).put("Open", fmt(open)).put("High", fmt(hi))
				.put("Low", fmt(lo)).put("Close", fmt(p[to - 1])).put("LastClose", fmt(last)).put("Volume", String.valueOf(vol))
				.put("Amount", String.valueOf(Math.round(amount)));
	}

	static JSONObject dayBar(JSONObject stock, LocalDate d) throws Exception {
		return bar(stock, d.toString(), minutes(stock, d), volumes(stock, d), 0, 240, open(stock, d), close(stock, shift(d, -1)));
	}

	/** The last num bars of qt minutes each, oldest first, taken from the minute prices of the latest trading days. */
	private static List<JSONObject> minuteBars(JSONObject stock, int qt, int num) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int k = 0; out.size() < num && k < 250; k++) {
			LocalDate d = shift(lastDay(), -k);
			double[] p = minutes(stock, d);
			long[] v = volumes(stock, d);
			List<JSONObject> day = new ArrayList<JSONObject>();
			for (int t = 0; t < 240; t += qt) {
				double o = t == 0 ? open(stock, d) : p[t - 1];
				day.add(bar(stock, d + " " + time(t + qt - 1), p, v, t, t + qt, o, t == 0 ? close(stock, shift(d, -1)) : o));
			}
			out.addAll(0, day);
		}
		return out;
	}

	/** Daily bars joined into one bar per week (key length 10, the Monday) or month (key length 7). */
	private static List<JSONObject> group(List<JSONObject> days, int key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String last = null;
		for (JSONObject b : days) {
			LocalDate d = LocalDate.parse(b.getString("Date"));
			String k = (key == 10 ? d.minusDays(d.getDayOfWeek().getValue() - 1) : d).toString().substring(0, key);
			JSONObject g = out.isEmpty() ? null : out.get(out.size() - 1);
			if (!k.equals(last)) {
				out.add(new JSONObject(b.toString()));
				last = k;
				continue;
			}
			g.put("Date", b.get("Date")).put("Close", b.get("Close"))
					.put("High", fmt(Math.max(g.getDouble("High"), b.getDouble("High"))))
					.put("Low", fmt(Math.min(g.getDouble("Low"), b.getDouble("Low"))))
					.put("Volume", String.valueOf(g.getLong("Volume") + b.getLong("Volume")))
					.put("Amount", String.valueOf(g.getLong("Amount") + b.getLong("Amount")));
		}
		return out;
	}
}
