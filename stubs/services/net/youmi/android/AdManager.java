// Stand-in for the YouMi SDK's entry point: it keeps whether the app initialised it.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static final AdManager instance = new AdManager();
	private String appId;

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		this.appId = appId;
	}

	public boolean isInitialized() {
		return appId != null;
	}
}
