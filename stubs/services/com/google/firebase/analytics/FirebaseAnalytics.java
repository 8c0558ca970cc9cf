// Stand-in for Firebase Analytics: the logged events are kept in memory, each as its name and parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();
	public final List<String> events = new ArrayList<String>();

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(name + " " + params);
	}
}
