/*
 * Tests Interop, which adds a rate-me prompt, BMOB-backed Alipay purchases and YouMi offer-wall
 * and interstitial ads to GOActivity. Results are read from GOEngine.calls and from
 * SharedPreferences files named by the package name plus a suffix such as .RateMe. Conditions that
 * depend on elapsed time are met by moving stored timestamps back by DAYS instead of waiting.
 */
package com.telrilor.concretedefense;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import c.b.BP;

import com.telrilor.GOActivity;

import go.engine.GOEngine;

import java.util.List;

import net.youmi.android.nm.sp.SpotManager;
import net.youmi.android.os.EarnPointsOrderInfo;
import net.youmi.android.os.EarnPointsOrderList;
import net.youmi.android.os.PointsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InteropTest {
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which is three days.
	 */
	private static final long DAYS = 3 * 24L * 60 * 60 * 1000;
	private GOActivity activity;
	private Interop interop;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GOActivity.class).setup().get();
		interop = new Interop(activity);
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(activity.getPackageName() + name, 0);
	}

	private void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private String last() {
		return GOEngine.calls.get(GOEngine.calls.size() - 1);
	}

	private void moveBack(String key) {
		// A missing key is read as 0, so it ends up at minus DAYS.
		prefs(".RateMe").edit().putLong(key, prefs(".RateMe").getLong(key, 0) - DAYS).commit();
	}

	/**
	 * Counts the configured number of launches and ages the first launch; tryRateMe must then show
	 * the dialog and report onShowRateMe.
	 */
	private AlertDialog rateDialog() {
		for (int i = 0; i < activity.getResources().getInteger(R.integer.rate_uses_until_prompt); i++)
			interop.initRateMe();
		moveBack("date_firstlaunch");
		interop.tryRateMe("Enjoying the game?", "Rate it");
		assertEquals("onShowRateMe()", last());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button, String label) {
		assertEquals(label, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void rateMeWaitsForLaunchesAndDays() {
		for (int i = 0; i < 5; i++)
			interop.initRateMe();
		assertEquals(5, prefs(".RateMe").getLong("launch_count", 0));
		// Five launches alone do not allow the prompt. Moving the first launch back three days
		// allows it, and lowering the count to 4 blocks it again.
		assertFalse(interop.canRateMe());
		moveBack("date_firstlaunch");
		assertTrue(interop.canRateMe());
		prefs(".RateMe").edit().putLong("launch_count", 4).commit();
		assertFalse(interop.canRateMe());
	}

	@Test
	public void rateMeLaterThenRate() {
		// Later stores a reminder date, which blocks the prompt until that date is also moved
		// back.
		press(rateDialog(), AlertDialog.BUTTON_NEUTRAL, "Later");
		assertEquals("onLater()", last());
		assertFalse(interop.canRateMe());
		moveBack("date_reminder_pressed");
		assertTrue(interop.canRateMe());
		interop.tryRateMe("Enjoying the game?", "Rate it");
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, "Rate now");
		assertEquals("onRate()", last());
		// Rate now opens the review page in a new activity, and afterwards the prompt is no longer
		// allowed.
		assertEquals(Uri.parse("https://www.taptap.com/app/41449/review"), shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(interop.canRateMe());
	}

	@Test
	public void rateMeNoIsNeverAskedAgain() {
		press(rateDialog(), AlertDialog.BUTTON_NEGATIVE, "No, thanks");
		assertEquals("onDecline()", last());
		moveBack("date_firstlaunch");
		// After No, initRateMe still returns true, but canRateMe stays false even with an aged
		// first launch.
		assertTrue(interop.initRateMe());
		assertFalse(interop.canRateMe());
	}

	@Test
	public void alipayPurchases() {
		interop.initBMOB("bmob");
		interop.buy("gold", "Gold", "bid", 6f);
		// With no app able to handle the alipays intent, the purchase fails at once with code
		// 10000 and no order id.
		assertTrue(last().startsWith("onBuyFail(null, gold, 10000, "));
		ResolveInfo alipay = new ResolveInfo();
		alipay.activityInfo = new ActivityInfo();
		alipay.activityInfo.name = "Alipay";
		alipay.activityInfo.applicationInfo = new ApplicationInfo();
		alipay.activityInfo.applicationInfo.packageName = "com.eg.android.AlipayGphone";
		// Registering a handler for the alipays view intent makes the payment app appear
		// installed.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
		interop.buy("gold", "Gold", "bid", 6f);
		idle();
		// The unpaid order is stored in .Purchases under its order id with the product id as its
		// value, and onBuyFail with state 0 reports it.
		String unpaid = prefs(".Purchases").getAll().keySet().iterator().next();
		assertEquals("gold", prefs(".Purchases").getString(unpaid, null));
		assertTrue(last().startsWith("onBuyFail(" + unpaid + ", gold, 0, "));
		interop.buy("gems", "Gems", "bid", 12f);
		// runOneTask runs only the first posted step, so the second buy arrives while an order is
		// in progress. It is refused with code 10001, and m_currentOrder keeps the pending order
		// id.
		shadowOf(getMainLooper()).runOneTask();
		interop.buy("gems", "Gems", "bid", 12f);
		assertTrue(last().startsWith("onBuyFail(null, gems, 10001, "));
		String paid = interop.m_currentOrder;
		BP.markPaid(paid);
		// Once the order is marked paid, idling lets Interop report onBuy for it.
		idle();
		assertEquals("onBuy(" + paid + ", gems)", last());
		interop.finishPurchase(paid);
		// .PurchasesState holds 2 for the finished order. restore sets the unpaid order to 1, and
		// a new Interop's initBMOB resets it to 0 and, after idling, re-reports it once as
		// onBuyFail.
		assertEquals(2, prefs(".PurchasesState").getInt(paid, -1));
		int from = GOEngine.calls.size();
		interop.restore();
		assertEquals(1, prefs(".PurchasesState").getInt(unpaid, -1));
		new Interop(activity).initBMOB("bmob");
		assertEquals(0, prefs(".PurchasesState").getInt(unpaid, -1));
		idle();
		assertEquals(1, GOEngine.calls.size() - from);
		assertTrue(last().startsWith("onBuyFail(" + unpaid + ", gold, 0, "));
	}

	private void earn(String... orders) {
		// Builds an order list worth 25 points per order and delivers it through earnPoints, as
		// the offer wall would.
		EarnPointsOrderList list = new EarnPointsOrderList();
		for (String order : orders)
			list.add(new EarnPointsOrderInfo(order, "Some app", "Installed", 25));
		PointsManager.getInstance(activity).earnPoints(list);
	}

	@Test
	public void youMiOfferWallRewardsNewOrders() {
		interop.connectYouMi();
		earn("o1", "o2");
		// Two new orders at 25 points give one reward of 50.0, after which the points balance
		// reads 0.
		assertEquals("onYouMiReward(50.0)", last());
		assertEquals(0f, PointsManager.getInstance(activity).queryPoints(), 0f);
		// Repeating order o1 brings no second reward. Showing the wall then reports start and
		// hide.
		earn("o1");
		interop.showYouMi();
		idle();
		assertEquals(List.of("onYouMiReward(50.0)", "onYouMiStart()", "onYouMiHide()"), GOEngine.calls.subList(1, GOEngine.calls.size()));
		interop.disconnectYouMi();
	}

	@Test
	public void youMiInterstitial() {
		// Showing before connecting fails, logs the failure message to GO.Trace and reports hide
		// straight away.
		interop.showYouMiInterstitial();
		assertEquals("onYouMiInterstitialHide()", last());
		assertTrue(ShadowLog.getLogsForTag("GO.Trace").stream().anyMatch(l -> l.msg.equals("YouMi interstitial failed to show: 插屏资源还没准备好")));
		interop.connectYouMiInterstitial();
		idle();
		interop.showYouMiInterstitial();
		// After connecting, a click followed by a close reports clicked and then hide.
		SpotManager.getInstance(activity).clickSpot(true);
		SpotManager.getInstance(activity).closeSpot();
		assertEquals(List.of("onYouMiInterstitialHide()", "onYouMiInterstitialStart()", "onYouMiInterstitialClicked()", "onYouMiInterstitialHide()"),
				GOEngine.calls.subList(1, GOEngine.calls.size()));
		interop.disconnectYouMiInterstitial();
	}
}
