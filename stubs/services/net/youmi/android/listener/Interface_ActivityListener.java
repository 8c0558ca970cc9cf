// Stand-in for YouMi's listener to the offer wall's activity.
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
