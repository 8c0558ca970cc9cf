// Stand-in for Firebase Remote Config: the server's values are held in memory; fetch copies them, activateFetched makes them active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	public final Map<String, String> server = new HashMap<String, String>();
	private Map<String, String> fetched;
	private Map<String, String> active = new HashMap<String, String>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		fetched = new HashMap<String, String>(server);
		return new Task<Void>(true);
	}

	public boolean activateFetched() {
		if (fetched == null)
			return false;
		active = fetched;
		fetched = null;
		return true;
	}

	public String getString(String key) {
		return active.getOrDefault(key, "");
	}
}
