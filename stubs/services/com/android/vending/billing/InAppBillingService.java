// Stand-in for the Play Store's billing service, the Binder that InAppBillingService.BIND binds to. It answers unpaid: only a test's purchase() owns an item.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int orders;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	private static Bundle ok() {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		return bundle;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			try {
				// Each detail holds only productId and type, without the price and title that the
				// Play Store returns.
				details.add(new JSONObject().put("productId", sku).put("type", type).toString());
			} catch (JSONException e) { }
		}
		Bundle bundle = ok();
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = ok();
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		// Every owned item is listed whatever the type, with no signature list, unlike the Play
		// Store, which filters by type and returns INAPP_DATA_SIGNATURE_LIST.
		for (JSONObject purchase : owned.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
		}
		Bundle bundle = ok();
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	public Intent purchase(String sku) throws JSONException {
		orders++;
		JSONObject purchase = new JSONObject().put("productId", sku).put("orderId", "GPA." + orders)
				.put("purchaseToken", "token." + orders).put("purchaseState", 0);
		owned.put("token." + orders, purchase);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}
}
