/*
 * Wraps org.json calls so callers get defaults instead of exceptions: parse gives null for text
 * that is not a JSON object, put drops a JSONException, and both opt methods return the default
 * when the object is null.
 */
package app.download.core;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
	
	public static JSONObject parse(String str) {
		try {
			return new JSONObject(str);
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static void put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) { }
	}
	
	public static int optInt(JSONObject obj, String key, int def) {
		return obj == null ? def : obj.optInt(key, def);
	}
	
	public static String optString(JSONObject obj, String key, String def) {
		return obj == null ? def : obj.optString(key, def);
	}
}
