// Stand-in for YouMi's interstitial request listener.
package net.youmi.android.nm.sp;

public interface SpotRequestListener {
	void onRequestSuccess();
	void onRequestFailed(int error);
}
