// Stand-in for YouMi's interstitial (spot) ads. Closing and clicking the shown spot are a test's calls: closeSpot(), clickSpot(web).
package net.youmi.android.nm.sp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpotManager {
	private static final SpotManager instance = new SpotManager();
	private boolean ready;
	private SpotListener shown;

	public static SpotManager getInstance(Context context) {
		return instance;
	}

	public void requestSpot(final SpotRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			ready = true;
			listener.onRequestSuccess();
		});
	}

	public void setImageType(int type) {
	}

	public void setAnimationType(int type) {
	}

	public void showSpot(Context context, SpotListener listener) {
		if (!ready) {
			listener.onShowFailed(2);
			return;
		}
		shown = listener;
		listener.onShowSuccess();
	}

	public void clickSpot(boolean isWebPath) {
		shown.onSpotClicked(isWebPath);
	}

	public void closeSpot() {
		shown.onSpotClosed();
		shown = null;
	}

	public void onDestroy() {
		ready = false;
	}

	public void onAppExit() {
	}
}
