/*
 * Drives GOActivity's bridges for games services, billing, ads, analytics and remote config, and
 * checks the engine callbacks recorded in order in GOEngine.calls. Each test gets a fresh activity
 * with the billing service bound, two achievements, two leaderboards and ads that fill. Work
 * posted to the main looper runs only when idle() drains it, so tests idle before reading
 * asynchronous results. since(1) skips the first entry, the didEnterForeground recorded when the
 * activity resumes.
 */
package com.telrilor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import go.engine.GOEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GOActivityPlayTest {
	/**
	 * The assertions treat 10 as the total step count of walls and 50 as its points. After 5
	 * increments, onAchievements reports progress 0.5 and points 50.
	 */
	private final Achievement walls = new Achievement("a1", "Walls", Achievement.TYPE_INCREMENTAL, 10, 50);
	private final Achievement victory = new Achievement("a2", "Victory", Achievement.TYPE_STANDARD, 0, 100);
	private InAppBillingService store;
	private GOActivity activity;

	@Before
	public void launch() {
		store = GOActivityTest.playStore();
		activity = Robolectric.buildActivity(GOActivity.class).setup().get();
		// The achievement and leaderboard lists are static fields, so they are cleared before
		// seeding. This keeps additions such as towers from leaking into later tests.
		Games.Achievements.list.clear();
		Games.Achievements.list.add(walls);
		Games.Achievements.list.add(victory);
		Games.Leaderboards.list.clear();
		Games.Leaderboards.list.add(new Leaderboard("l1", "Score"));
		Games.Leaderboards.list.add(new Leaderboard("l2", "Waves"));
		MobileAds.fill = true;
	}

	private void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private String last() {
		return GOEngine.calls.get(GOEngine.calls.size() - 1);
	}

	private List<String> since(int from) {
		return GOEngine.calls.subList(from, GOEngine.calls.size());
	}

	/**
	 * Takes the next activity started for a result, checks its request code, and delivers the
	 * given result back to the activity as if the user had finished that screen.
	 */
	private void screenResult(int requestCode, int resultCode, Intent data) {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
	}

	@Test
	public void signInLoadsAchievementsThenLeaderboards() {
		Games.Achievements.increment(null, "a1", 5);
		assertTrue(activity.isGPGAvailable());
		activity.connectGPG();
		idle();
		assertTrue(activity.isGPGReady());
		// Leaderboards are reported only after achievements. Progress is current over total steps:
		// 5 of 10 gives 0.5.
		assertEquals(List.of("onConnectGPG()", "onAchievements([a1, a2], [Walls, Victory], [0.5, 0.0], [50, 100])",
				"onLeaderboards([l1, l2], [Score, Waves])"), since(1));
		activity.disconnectGPG();
		assertEquals("onDisconnectGPG()", last());
		assertFalse(activity.isGPGReady());
	}

	@Test
	public void signInFailureResolvesOrReportsError() {
		// Status 4 with no resolution intent is reported as an error named by the status,
		// SIGN_IN_REQUIRED.
		activity.onConnectionFailed(new ConnectionResult(4, null));
		assertEquals("onGPGError(SIGN_IN_REQUIRED)", last());
		PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
		activity.onConnectionFailed(new ConnectionResult(4, signIn));
		// 9001 is the request code of the sign-in screen. Cancelling it gives the generic sign-in
		// error, while RESULT_OK below must lead to a ready connection once the looper idles.
		screenResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("onGPGError(Google Play Games Services: Unable to sign in.)", last());
		activity.onConnectionFailed(new ConnectionResult(4, signIn));
		screenResult(9001, Activity.RESULT_OK, null);
		idle();
		assertTrue(activity.isGPGReady());
	}

	@Test
	public void achievementProgressReachesServer() {
		Achievement towers = new Achievement("a3", "Towers", Achievement.TYPE_INCREMENTAL, 3, 10);
		Games.Achievements.list.add(towers);
		Games.Achievements.increment(null, "a1", 2);
		activity.connectGPG();
		idle();
		// An id that the server does not know must not throw.
		activity.updateAchievement("a9", 1.0);
		// The server already holds 2 of 10 steps. A progress of 0.7 must leave it at 7, not 2 plus
		// 7.
		activity.updateAchievement("a1", 0.7);
		assertEquals(7, walls.getCurrentSteps());
		// 0.84 of 3 steps is 2.52, and the expected 2 shows that the step count is rounded down.
		activity.updateAchievement("a3", 0.84);
		assertEquals(2, towers.getCurrentSteps());
		// Progress 0.0 leaves a standard achievement locked, while 1.0 below unlocks it.
		activity.updateAchievement("a2", 0.0);
		assertFalse(victory.unlocked);
		activity.updateAchievement("a2", 1.0);
		assertTrue(victory.unlocked);
		activity.showAchievements();
		assertEquals("onShowGPG()", last());
		// 10000 is the request code of the achievements screen, and its result makes the activity
		// report onHideGPG.
		screenResult(10000, Activity.RESULT_OK, null);
		assertEquals("onHideGPG()", last());
	}

	@Test
	public void leaderboardScoresArePlayerFirstThenTop() {
		Games.Leaderboards.addScore("l1", "Alice", 500);
		Games.Leaderboards.addScore("l1", "Bob", 300);
		activity.connectGPG();
		idle();
		activity.submitScore("l1", 400);
		activity.submitScore("l1", 200);
		// The reply lists the player's own entry first, then two top scores. The player's best,
		// 400, is kept over the later 200, and the 300 entry falls outside the top two.
		activity.refreshLeaderboardScores("l1", 2, 0, 2);
		idle();
		// Only ids, players and scores are matched; the trailing times list is not.
		assertTrue(last(), last().startsWith("onLeaderboardScores(l1, [Player, Alice, Player], [400, 500, 400], ["));
	}

	@Test
	public void noPlayStoreMeansNoPurchases() {
		// If the billing bind action cannot be bound, a freshly built activity must report
		// purchases as unavailable.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		assertFalse(Robolectric.buildActivity(GOActivity.class).setup().get().isIAPAvailable());
	}

	@Test
	public void connectAndCancelledPurchase() {
		assertTrue(activity.isIAPAvailable());
		activity.connectIAP(new ArrayList<String>(List.of("coins", "no_ads")));
		assertTrue(activity.isIAPReady());
		// Each requested product id comes back as a JSON entry of type inapp.
		assertEquals(List.of("onConnectIAP()", "onProductsUpdated([{\"productId\":\"coins\",\"type\":\"inapp\"}, {\"productId\":\"no_ads\",\"type\":\"inapp\"}])"), since(1));
		activity.buy("coins");
		screenResult(1001, Activity.RESULT_CANCELED, null);
		// A cancelled purchase screen, request code 1001, is reported with no order id, state 1
		// and the result name as the error.
		assertEquals("onBought(null, coins, 1, RESULT_CANCELED)", last());
		activity.disconnectIAP();
		assertEquals("onDisconnectIAP()", last());
	}

	@Test
	public void purchasesAreConsumedOrRestoredUntilFinished() throws Exception {
		// Marking coins consumable makes the activity consume it after purchase, so isBought is
		// false for it. no_ads is not consumable and stays owned.
		GOEngine.consumables.add("coins");
		activity.buy("coins");
		// store.purchase supplies the result data of a successful purchase. The expected order ids
		// GPA.1 and GPA.2 follow the purchase order.
		screenResult(1001, Activity.RESULT_OK, store.purchase("coins"));
		assertEquals("onBought(GPA.1, coins, 0, null)", last());
		assertFalse(activity.isBought("coins"));
		activity.buy("no_ads");
		screenResult(1001, Activity.RESULT_OK, store.purchase("no_ads"));
		assertEquals("onBought(GPA.2, no_ads, 0, null)", last());
		assertTrue(activity.isBought("no_ads"));
		int from = GOEngine.calls.size();
		activity.restorePurchases();
		// Restore asks the engine whether each owned product is consumable and re-sends onBought
		// for it. coins is already consumed, so only no_ads appears.
		assertEquals(List.of("isConsumable(no_ads)", "onBought(GPA.2, no_ads, 0, null)"), since(from));
		activity.finishPurchase("GPA.2");
		from = GOEngine.calls.size();
		activity.restorePurchases();
		// Once finishPurchase has been called with its order id, no_ads is no longer reported, so
		// restore produces no callbacks.
		assertEquals(List.of(), since(from));
	}

	@Test
	public void bannerLoadsShowsFailsAndDisconnects() {
		activity.connectAds("app", "banner", "dev1;dev2", 0, 10, 20, 0, 0);
		idle();
		assertEquals(List.of("onConnectAds(banner)", "onLoadAds(banner)", "onShowAds(banner)"), since(1));
		assertTrue(activity.isAdsReady("banner", 0) && activity.isAdsVisible("banner"));
		// The banner is placed at the given 10, 20 and sized 320 by 50, which gives right 330 and
		// bottom 70.
		assertEquals(new Rect(10, 20, 330, 70), activity.getAdsBounds("banner"));
		// The banner view is the content of the latest popup window. Reloading it with fill turned
		// off makes the activity hide it and report the load error.
		AdView banner = (AdView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MobileAds.fill = false;
		banner.loadAd(new AdRequest.Builder().build());
		idle();
		// since(4) skips the foreground entry and the three entries from connecting.
		assertEquals(List.of("onHideAds(banner)", "onAdsError(banner, No Ads to fill)"), since(4));
		activity.disconnectAds("banner", 0);
		assertEquals("onDisconnectAds(banner)", last());
	}

	@Test
	public void interstitialShowsClosesAndReloads() {
		// Ad type 1 behaves as an interstitial. Closing the shown ad reports onHideAds and starts
		// the next load, so the ad is ready again.
		activity.connectAds("app", "inter", null, 1, 0, 0, 0, 0);
		idle();
		assertTrue(activity.isAdsReady("inter", 1));
		activity.showAds("inter", 1);
		InterstitialAd.shown.close();
		idle();
		assertEquals(List.of("onConnectAds(inter)", "onLoadAds(inter)", "onShowAds(inter)", "onHideAds(inter)", "onLoadAds(inter)"), since(1));
		assertTrue(activity.isAdsReady("inter", 1));
	}

	@Test
	public void rewardedVideoRewardsAndReloads() {
		activity.connectAds("app", "video", null, 2, 0, 0, 0, 0);
		idle();
		activity.showAds("video", 2);
		RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(activity);
		// The reward amount arrives at the engine as a float, 50.0.
		video.reward("coins", 50);
		video.close();
		idle();
		assertEquals(List.of("onConnectAds(video)", "onLoadAds(video)", "onShowAds(video)", "onReward(video, coins, 50.0)",
				"onHideAds(video)", "onLoadAds(video)"), since(1));
	}

	@Test
	public void analyticsEventReachesService() {
		activity.connectAnalytics();
		activity.logEvent("level_up", "level", "3");
		List<String> events = FirebaseAnalytics.getInstance(activity).events;
		// The event name and its single key and value pair reach analytics as one Bundle entry.
		assertEquals("level_up Bundle[{level=3}]", events.get(events.size() - 1));
	}

	@Test
	public void remoteConfigAnswersActivatedValue() {
		// The server-side value becomes visible through getParameter only after
		// refreshRemoteConfig and an idle looper. An unknown key answers an empty string rather
		// than null.
		FirebaseRemoteConfig.getInstance().server.put("difficulty", "hard");
		activity.connectRemoteConfig();
		activity.refreshRemoteConfig();
		idle();
		assertEquals("hard", activity.getParameter("difficulty"));
		assertEquals("", activity.getParameter("unknown"));
	}
}
