// Stand-in for YouMi's offer wall: it is ready once the SDK is initialised; shown, it closes again at once, on the main looper.
package net.youmi.android.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.youmi.android.AdManager;
import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {
	private static final OffersManager instance = new OffersManager();
	private Context context;

	public static OffersManager getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	public boolean checkOffersAdConfig() {
		return AdManager.getInstance(context).isInitialized();
	}

	public void showOffersWall(final Interface_ActivityListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onActivityDestroy(context));
	}
}
