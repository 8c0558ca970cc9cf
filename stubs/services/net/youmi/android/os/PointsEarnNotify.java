// Stand-in for YouMi's points notification listener.
package net.youmi.android.os;

import android.content.Context;

public interface PointsEarnNotify {
	void onPointEarn(Context context, EarnPointsOrderList list);
}
