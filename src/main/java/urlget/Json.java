package urlget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import ChartEntity.OHLCEntity;
import ChartEntity.TimesEntity;

/**
 * Reads server replies. Values come back as text: numbers as written, booleans "true"/"false",
 * null as "null", nested arrays and objects as their JSON text. Bad input never throws.
 */
public class Json {

	private static double num(JSONObject o, String key) {
		try {
			return Double.parseDouble(o.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The value of key in a top-level object, or "" when it is missing or the text is not an object. */
	public String getReturnValue(String json, String key) {
		try {
			Object v = new JSONObject(json).opt(key);
			return v == null ? "" : String.valueOf(v);
		} catch (Exception e) {
			return "";
		}
	}

	/** The values of keys in a top-level object, null for a missing key; null when the text is not an object. */
	public String[] getJSON(String json, String[] keys) {
		try {
			JSONObject obj = new JSONObject(json);
			String[] values = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				Object v = obj.opt(keys[i]);
				values[i] = v == null ? null : String.valueOf(v);
			}
			return values;
		} catch (Exception e) {
			return null;
		}
	}

	/** Appends one map of the given keys for each object of a top-level array. */
	public ArrayList<HashMap<String, Object>> getnotitleJSONArray(ArrayList<HashMap<String, Object>> list, String json, String[] keys) {
		try {
			addRows(list, new JSONArray(json), keys);
		} catch (Exception e) {
			// not an array: the list stays as it was
		}
		return list;
	}

	/** Same as getnotitleJSONArray, for the array stored under arrayKey of a top-level object. */
	public ArrayList<HashMap<String, Object>> getJSONArraytitle(ArrayList<HashMap<String, Object>> list, String json, String[] keys, String arrayKey) {
		try {
			addRows(list, new JSONObject(json).getJSONArray(arrayKey), keys);
		} catch (Exception e) {
			// no such array: the list stays as it was
		}
		return list;
	}

	private static void addRows(ArrayList<HashMap<String, Object>> list, JSONArray arr, String[] keys) {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (String key : keys) {
				Object v = obj.opt(key);
				if (v != null) {
					map.put(key, String.valueOf(v));
				}
			}
			list.add(map);
		}
	}

	/** Appends each element of a top-level array of scalars as text. */
	public ArrayList<String> getJSONnonamekeytitle(ArrayList<String> list, String json) {
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				list.add(String.valueOf(arr.get(i)));
			}
		} catch (Exception e) {
			// not an array: the list stays as it was
		}
		return list;
	}

	/** K-line rows {Date, Open, High, Low, Close, Volume} as OHLCEntity, in the order given. */
	public ArrayList<OHLCEntity> getobjJSONArray(ArrayList<OHLCEntity> list, String json) {
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.optJSONObject(i);
				if (o == null) {
					continue;
				}
				list.add(new OHLCEntity(o.optString("Date"), num(o, "Open"), num(o, "High"), num(o, "Low"),
						num(o, "Close"), num(o, "Volume")));
			}
		} catch (Exception e) {
			// not an array: the list stays as it was
		}
		return list;
	}

	/** Time-trend points {Time, Price, AvgPrice, Volume} as TimesEntity. */
	public ArrayList<TimesEntity> getJsonArray(ArrayList<TimesEntity> list, String json) {
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.optJSONObject(i);
				if (o == null) {
					continue;
				}
				list.add(new TimesEntity(o.optString("Time"), num(o, "Price"), num(o, "AvgPrice"),
						(int) num(o, "Volume"), 0, 0));
			}
		} catch (Exception e) {
			// not an array: the list stays as it was
		}
		return list;
	}
}
