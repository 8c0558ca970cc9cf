/*
 * Holds the same kind of settings record as a JSON-backed object for the app-private "libs"
 * directory, with version in place of a separate state field. create fills defaults, toJson and
 * fromJson share keys "a" to "f", and isValid accepts only a complete record.
 */
package app.download.core;

import android.content.Context;

import org.json.JSONObject;

public class AdProfile {
    public int capacity;
    public String dirPath;
    public String tag;
    public String token;
    public int version;
    public int usage = -1;

    public static AdProfile create(Context context) {
        AdProfile profile = new AdProfile();
        profile.version = 0;
        profile.tag = "";
        profile.dirPath = getLibsDir(context);
        profile.token = net.youmi.android.c_2.s();
        profile.capacity = 9;
        profile.usage = 9;
        return profile;
    }

    public static String getLibsDir(Context context) {
        return context.getApplicationContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    protected String toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "a", version);
        JsonUtils.put(jsonObject, "b", tag);
        JsonUtils.put(jsonObject, "c", dirPath);
        JsonUtils.put(jsonObject, "d", token);
        JsonUtils.put(jsonObject, "e", capacity);
        JsonUtils.put(jsonObject, "f", usage);
        return jsonObject.toString();
    }

    protected AdProfile fromJson(String str) {
        JSONObject jsonObject = JsonUtils.parse(str);
        // A missing "a" reads as 0 and still passes the version check. A missing string field
        // reads as null and a missing "e" reads as capacity -1, and each of those makes isValid
        // false.
        version = JsonUtils.optInt(jsonObject, "a", 0);
        tag = JsonUtils.optString(jsonObject, "b", null);
        dirPath = JsonUtils.optString(jsonObject, "c", null);
        token = JsonUtils.optString(jsonObject, "d", null);
        capacity = JsonUtils.optInt(jsonObject, "e", -1);
        usage = JsonUtils.optInt(jsonObject, "f", -1);
        return this;
    }

    public boolean isValid() {
        // For example, capacity 9 with usage 3 fails, while usage -1 or 12 passes.
        return (usage < 0 || usage >= capacity) &&
                version >= 0 && tag != null && dirPath != null && token != null && capacity >= 0;
    }

}
