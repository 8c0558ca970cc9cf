// Stand-in for one YouMi points order: its id, the app that earned it, a message and the points.
package net.youmi.android.os;

public class EarnPointsOrderInfo {
	private final String orderId;
	private final String appName;
	private final String message;
	private final int points;

	public EarnPointsOrderInfo(String orderId, String appName, String message, int points) {
		this.orderId = orderId;
		this.appName = appName;
		this.message = message;
		this.points = points;
	}

	public String getOrderID() {
		return orderId;
	}

	public String getAppName() {
		return appName;
	}

	public String getMessage() {
		return message;
	}

	public int getPoints() {
		return points;
	}
}
