// Stand-in for Bmob pay (Alipay). It answers unpaid: an order is paid only when a test calls markPaid(orderId).
package c.b;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BP {
	private static String appId;
	private static int orders;
	private static final Map<String, Boolean> paid = new HashMap<String, Boolean>();

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void init(String id) {
		appId = id;
	}

	public static void pay(String desc, String bid, float price, int type, final PListener listener) {
		final String id = appId + "." + (++orders);
		paid.put(id, false);
		post(() -> listener.orderId(id));
		post(() -> {
			if (paid.get(id))
				listener.succeed();
			else
				listener.fail(6001, "The payment was left unpaid.");
		});
	}

	public static void query(final String id, final QListener listener) {
		post(() -> {
			if (paid.containsKey(id))
				listener.succeed(paid.get(id) ? "SUCCESS" : "NOTPAY");
			else
				listener.fail(-1, "Unknown order " + id);
		});
	}

	public static void markPaid(String orderId) {
		paid.put(orderId, true);
	}
}
