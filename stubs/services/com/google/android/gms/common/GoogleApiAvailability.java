// Stand-in for Play services' availability check: this device has Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();
	/**
	 * Only codes 0 to 4 are named here; Play services also names higher codes.
	 */
	private static final String[] names = { "SUCCESS", "SERVICE_MISSING", "SERVICE_VERSION_UPDATE_REQUIRED", "SERVICE_DISABLED", "SIGN_IN_REQUIRED" };

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public String getErrorString(int errorCode) {
		return errorCode >= 0 && errorCode < names.length ? names[errorCode] : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
	}
}
