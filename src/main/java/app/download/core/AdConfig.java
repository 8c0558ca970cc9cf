/*
 * Holds a small settings record that points at the app-private "libs" directory, turns it into a
 * compact JSON string with one-letter keys and reads it back, then checks it for completeness.
 * create fills the record from a Context, toJson and fromJson use the same key for each field (key
 * "b" carries state), and isValid is meant to run on the result of fromJson.
 */
package app.download.core;

import android.content.Context;

import org.json.JSONObject;

public class AdConfig {
    public int capacity;
    public String dirPath;
    public String tag;
    public String token;
    public int version = 1;
    public int usage = -1;

    public static AdConfig create(Context context) {
        AdConfig config = new AdConfig();
        config.state = 0;
        config.tag = "";
        // getDir creates the directory when it is absent, so create always points at an existing
        // private folder.
        config.dirPath = getLibsDir(context);
        config.token = net.youmi.android.c_2.r();
        config.capacity = 9;
        config.usage = 9;
        return config;
    }

    public static String getLibsDir(Context context) {
        return context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    protected String toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "a", version);
        JsonUtils.put(jsonObject, "b", state);
        JsonUtils.put(jsonObject, "c", tag);
        JsonUtils.put(jsonObject, "d", dirPath);
        JsonUtils.put(jsonObject, "e", token);
        JsonUtils.put(jsonObject, "f", capacity);
        JsonUtils.put(jsonObject, "g", usage);
        return jsonObject.toString();
    }

    /**
     * Each missing key falls back to a default: a string becomes null and capacity becomes -1, and
     * either one makes isValid fail. A missing "g" gives usage -1, which still passes the usage
     * clause. Example: parsing "{}" yields capacity -1, so the record is invalid.
     */
    protected AdConfig fromJson(String str) {
        JSONObject jsonObject = JsonUtils.parse(str);
        version = JsonUtils.optInt(jsonObject, "a", 1);
        state = JsonUtils.optInt(jsonObject, "b", 0);
        tag = JsonUtils.optString(jsonObject, "c", null);
        dirPath = JsonUtils.optString(jsonObject, "d", null);
        token = JsonUtils.optString(jsonObject, "e", null);
        capacity = JsonUtils.optInt(jsonObject, "f", -1);
        usage = JsonUtils.optInt(jsonObject, "g", -1);
        return this;
    }

    public int state;

    /**
     * With create's values, capacity 9 and usage 9 pass the usage clause because 9 >= 9.
     */
    public boolean isValid() {
        return (usage < 0 || usage >= capacity) &&
                state >= 0 && tag != null && dirPath != null && token != null && capacity >= 0;
    }

}
