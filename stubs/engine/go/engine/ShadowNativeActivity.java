// Stand-in for the device side of NativeActivity: onCreate runs Activity's own onCreate and loads a fresh GO engine stand-in; no native library is loaded.
package go.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity activity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		GOEngine.calls.clear();
		GOEngine.consumables.clear();
		reflector(ActivityReflector.class, activity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
