// Stand-in for YouMi's points account. Earning points is a test's call: earnPoints(orders) credits each order once and notifies the listeners.
package net.youmi.android.os;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PointsManager {
	private static final PointsManager instance = new PointsManager();
	private final List<PointsEarnNotify> listeners = new ArrayList<PointsEarnNotify>();
	private final Set<String> credited = new HashSet<String>();
	private Context context;
	private float points;

	public static PointsManager getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	public float queryPoints() {
		return points;
	}

	public boolean spendPoints(float amount) {
		if (amount > points)
			return false;
		points -= amount;
		return true;
	}

	public void registerPointsEarnNotify(PointsEarnNotify listener) {
		listeners.add(listener);
	}

	public void unRegisterPointsEarnNotify(PointsEarnNotify listener) {
		listeners.remove(listener);
	}

	public void earnPoints(EarnPointsOrderList orders) {
		for (EarnPointsOrderInfo order : orders) {
			if (credited.add(order.getOrderID()))
				points += order.getPoints();
		}
		for (PointsEarnNotify listener : new ArrayList<PointsEarnNotify>(listeners))
			listener.onPointEarn(context, orders);
	}
}
