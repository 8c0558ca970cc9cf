// Stand-in for AdMob's rewarded video. Watching to the reward and closing are a test's calls: reward(type, amount), close().
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String unitId, AdRequest request) {
		MobileAds.load(new AdListener() {
			@Override
			public void onAdLoaded() {
				listener.onRewardedVideoAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				listener.onRewardedVideoAdFailedToLoad(errorCode);
			}
		}, () -> loaded = true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens and starts even when nothing has loaded, whereas AdMob's show does nothing until an ad
	 * is loaded.
	 */
	public void show() {
		loaded = false;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
	}

	public void reward(String type, int amount) {
		listener.onRewarded(new RewardItem(type, amount));
	}

	public void close() {
		listener.onRewardedVideoAdClosed();
	}

	public void destroy(Context context) {
		loaded = false;
	}
}
