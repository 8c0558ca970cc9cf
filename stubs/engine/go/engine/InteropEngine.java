// Stand-in for the GO engine's side of Interop: each callback is recorded in GOEngine.calls, in order.
package go.engine;

import static go.engine.GOEngine.record;

import com.telrilor.concretedefense.Interop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric each annotated method here runs in place of the matching Interop method, so
 * each one only records its arguments.
 */
@Implements(Interop.class)
public class InteropEngine {
	@Implementation
	protected void onBuyFail(String id, String name, int code, String reason) {
		record("onBuyFail", id, name, code, reason);
	}

	@Implementation
	protected void onBuy(String id, String name) {
		record("onBuy", id, name);
	}

	@Implementation
	protected void onYouMiStart() {
		record("onYouMiStart");
	}

	@Implementation
	protected void onYouMiHide() {
		record("onYouMiHide");
	}

	@Implementation
	protected void onYouMiReward(float amount) {
		record("onYouMiReward", amount);
	}

	@Implementation
	protected void onYouMiInterstitialStart() {
		record("onYouMiInterstitialStart");
	}

	@Implementation
	protected void onYouMiInterstitialHide() {
		record("onYouMiInterstitialHide");
	}

	@Implementation
	protected void onYouMiInterstitialClicked() {
		record("onYouMiInterstitialClicked");
	}

	@Implementation
	protected void onShowRateMe() {
		record("onShowRateMe");
	}

	@Implementation
	protected void onRate() {
		record("onRate");
	}

	@Implementation
	protected void onLater() {
		record("onLater");
	}

	@Implementation
	protected void onDecline() {
		record("onDecline");
	}
}
