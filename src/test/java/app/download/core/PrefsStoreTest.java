/*
 * Checks that PrefsStore.save and load round-trip a value through SharedPreferences under a seed,
 * and that the stored string does not contain the plain value. It also checks that load gives the
 * caller's default when nothing usable is stored or when the context reports another package name.
 */
package app.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedValueLoadsBackAndIsStoredEncrypted() {
		assertTrue(PrefsStore.save(context, "store", "value", "secret-id", "seed"));
		assertEquals("secret-id", PrefsStore.load(context, "store", "value", "seed", "none"));
		assertFalse(context.getSharedPreferences("store", 0).getString("value", "").contains("secret-id"));
	}

	@Test
	public void wrongPackageOrNothingStoredGivesDefault() {
		// Saving an empty value returns false, and load still gives the default "none".
		assertFalse(PrefsStore.save(context, "store", "value", "", "seed"));
		assertEquals("none", PrefsStore.load(context, "store", "value", "seed", "none"));
		PrefsStore.save(context, "store", "value", "secret-id", "seed");
		Context other = new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return "com.example.other";
			}
		};
		// The value saved just above, read through a context that only changes getPackageName,
		// must come back as the default. So what load accepts depends on the caller's package
		// name.
		assertEquals("none", PrefsStore.load(other, "store", "value", "seed", "none"));
	}
}
