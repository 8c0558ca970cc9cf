package com.telrilor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.vending.billing.InAppBillingService;

import go.engine.GOEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GOActivityTest {
	static InAppBillingService playStore() {
		Application app = RuntimeEnvironment.getApplication();
		InAppBillingService store = new InAppBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	@Test
	public void start() {
		playStore();
		GOActivity activity = Robolectric.buildActivity(GOActivity.class).setup().get();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GO.Trace"))
			System.out.println("GO.Trace: " + item.msg);
		System.out.println("Engine received: " + GOEngine.calls);
		assertTrue(activity.isResumed());
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
		assertTrue(GOEngine.calls.contains("didEnterForeground()"));
	}
}
