// Stand-in for YouMi's offer wall display settings.
package net.youmi.android.os;

import android.content.Context;

public class OffersBrowserConfig {
	private static final OffersBrowserConfig instance = new OffersBrowserConfig();

	public static OffersBrowserConfig getInstance(Context context) {
		return instance;
	}

	public void setPointsLayoutVisibility(boolean visible) {
	}
}
