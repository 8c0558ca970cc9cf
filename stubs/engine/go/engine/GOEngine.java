// Stand-in for the GO engine, the native library behind GOActivity: each callback is recorded in calls, in order. isConsumable answers from consumables.
package go.engine;

import com.telrilor.GOActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GOActivity.class)
public class GOEngine extends ShadowNativeActivity {
	public static final List<String> calls = new ArrayList<String>();
	public static final Set<String> consumables = new HashSet<String>();

	static void record(String name, Object... args) {
		calls.add(name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")");
	}

	@Implementation
	protected void didEnterForeground() {
		record("didEnterForeground");
	}

	@Implementation
	protected void didEnterBackground() {
		record("didEnterBackground");
	}

	@Implementation
	protected void onConnectGPG() {
		record("onConnectGPG");
	}

	@Implementation
	protected void onGPGError(String error) {
		record("onGPGError", error);
	}

	@Implementation
	protected void onDisconnectGPG() {
		record("onDisconnectGPG");
	}

	@Implementation
	protected void onShowGPG() {
		record("onShowGPG");
	}

	@Implementation
	protected void onHideGPG() {
		record("onHideGPG");
	}

	@Implementation
	protected void onLeaderboards(ArrayList<String> ids, ArrayList<String> names) {
		record("onLeaderboards", ids, names);
	}

	@Implementation
	protected void onLeaderboardScores(String id, ArrayList<String> players, ArrayList<String> scores, ArrayList<String> times) {
		record("onLeaderboardScores", id, players, scores, times);
	}

	@Implementation
	protected void onAchievements(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> progress, ArrayList<String> points) {
		record("onAchievements", ids, names, progress, points);
	}

	@Implementation
	protected void onConnectIAP() {
		record("onConnectIAP");
	}

	@Implementation
	protected void onDisconnectIAP() {
		record("onDisconnectIAP");
	}

	@Implementation
	protected void onProductsUpdated(ArrayList<String> ids) {
		record("onProductsUpdated", ids);
	}

	@Implementation
	protected boolean isConsumable(String id) {
		record("isConsumable", id);
		return consumables.contains(id);
	}

	@Implementation
	protected void onBought(String orderId, String id, int state, String error) {
		record("onBought", orderId, id, state, error);
	}

	@Implementation
	protected void onConnectAds(String id) {
		record("onConnectAds", id);
	}

	@Implementation
	protected void onDisconnectAds(String id) {
		record("onDisconnectAds", id);
	}

	@Implementation
	protected void onLoadAds(String id) {
		record("onLoadAds", id);
	}

	@Implementation
	protected void onShowAds(String id) {
		record("onShowAds", id);
	}

	@Implementation
	protected void onClickAds(String id) {
		record("onClickAds", id);
	}

	@Implementation
	protected void onHideAds(String id) {
		record("onHideAds", id);
	}

	@Implementation
	protected void onAdsError(String id, String msg) {
		record("onAdsError", id, msg);
	}

	@Implementation
	protected void onReward(String id, String name, float amount) {
		record("onReward", id, name, amount);
	}

	@Implementation
	protected void onFlip() {
		record("onFlip");
	}
}
