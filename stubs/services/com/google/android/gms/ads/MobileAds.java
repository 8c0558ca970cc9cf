// Stand-in for AdMob: no network. Each load fills, unless a test sets fill to false: then it fails with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	public static boolean fill = true;
	private static final RewardedVideoAd video = new RewardedVideoAd();

	public static void initialize(Context context, String appId) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return video;
	}

	public static void load(AdListener listener, Runnable loaded) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fill) {
				loaded.run();
				listener.onAdLoaded();
			} else {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
