// Stand-in for YouMi's interstitial (spot) listener.
package net.youmi.android.nm.sp;

public interface SpotListener {
	void onShowSuccess();
	void onShowFailed(int errorCode);
	void onSpotClosed();
	void onSpotClicked(boolean isWebPath);
}
