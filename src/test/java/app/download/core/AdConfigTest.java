/*
 * Checks that AdConfig and AdProfile records built from the app context are valid and come back
 * unchanged after a JSON round trip. It also checks that fromJson yields an invalid object for
 * broken JSON, for null, and for a record missing one of its keys.
 */
package app.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void createdRecordsAreValidAndRoundTrip() {
		AdConfig config = AdConfig.create(context);
		// The return value of fromJson is chained straight into isValid and toJson, so fromJson
		// must return the filled-in record. The second test also relies on it returning a record
		// when parsing fails.
		AdConfig configCopy = new AdConfig().fromJson(config.toJson());
		assertTrue(config.isValid() && configCopy.isValid());
		assertEquals(config.toJson(), configCopy.toJson());
		AdProfile profile = AdProfile.create(context);
		AdProfile profileCopy = new AdProfile().fromJson(profile.toJson());
		assertTrue(profile.isValid() && profileCopy.isValid());
		assertEquals(profile.toJson(), profileCopy.toJson());
	}

	@Test
	public void badJsonOrMissingTagIsNotValid() throws Exception {
		JSONObject config = new JSONObject(AdConfig.create(context).toJson());
		// Removing only the "c" key must be enough to make the record invalid; the profile below
		// does the same with "b".
		config.remove("c");
		assertFalse(new AdConfig().fromJson(config.toString()).isValid());
		assertFalse(new AdConfig().fromJson("{bad").isValid());
		JSONObject profile = new JSONObject(AdProfile.create(context).toJson());
		profile.remove("b");
		assertFalse(new AdProfile().fromJson(profile.toString()).isValid());
		assertFalse(new AdProfile().fromJson(null).isValid());
	}
}
