// Stand-in for AdMob's interstitial. Closing the shown ad is a test's call: InterstitialAd.shown.close().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public static InterstitialAd shown;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.load(listener, () -> loaded = true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens even when nothing has loaded; AdMob's show does nothing until an ad is loaded.
	 */
	public void show() {
		loaded = false;
		shown = this;
		listener.onAdOpened();
	}

	public void close() {
		shown = null;
		listener.onAdClosed();
	}
}
