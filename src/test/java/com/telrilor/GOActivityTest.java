/*
 * Checks GOActivity's lifecycle callbacks, popups, dialogs, text rendering, memory figures and
 * scheduled notifications under Robolectric. launch binds a billing service and adds an
 * orientation sensor before building the activity. The GOEngine shadow records each engine
 * callback, so tests compare GOEngine.calls. alert and the empty-text renderText block their
 * caller until the main looper runs their work, so they are called from a FutureTask on another
 * thread while the test idles the main looper.
 */
package com.telrilor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.vending.billing.InAppBillingService;

import go.engine.GOEngine;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GOActivityTest {
	private ActivityController<GOActivity> controller;
	private GOActivity activity;

	/**
	 * Routes the billing bind intent, limited to the vending package, to a fresh
	 * InAppBillingService so the activity can bind to it. It is package-private and returns the
	 * service so GOActivityPlayTest can reuse it and script purchases.
	 */
	static InAppBillingService playStore() {
		Application app = RuntimeEnvironment.getApplication();
		InAppBillingService store = new InAppBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	@Before
	public void launch() {
		playStore();
		// The orientation sensor must exist before setup so the activity has a sensor to listen
		// to, which rotate() later feeds.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		controller = Robolectric.buildActivity(GOActivity.class).setup();
		activity = controller.get();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void start() {
		// The printed trace and call list only help diagnose a failure. The assertions require a
		// resumed activity, a LinearLayout at the content root and a single foreground callback.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GO.Trace"))
			System.out.println("GO.Trace: " + item.msg);
		System.out.println("Engine received: " + GOEngine.calls);
		assertTrue(activity.isResumed());
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
		assertEquals(List.of("didEnterForeground()"), GOEngine.calls);
	}

	@Test
	public void stopWithScreenOffEntersBackgroundAndRestartForeground() {
		// With the screen reported off, stop alone counts as entering the background, and the next
		// start reports the foreground again.
		shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
		controller.pause().stop().start();
		assertEquals(List.of("didEnterForeground()", "didEnterBackground()", "didEnterForeground()"), GOEngine.calls);
	}

	@Test
	public void stopWithScreenOnWaitsForTrimMemory() {
		// With the screen on, stop is not reported. The first TRIM_MEMORY_UI_HIDDEN sends
		// didEnterBackground, and the repeat adds nothing.
		controller.pause().stop();
		assertEquals(List.of("didEnterForeground()"), GOEngine.calls);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals(List.of("didEnterForeground()", "didEnterBackground()"), GOEngine.calls);
	}

	@Test
	public void destroyDismissesPopups() throws Exception {
		// Each popup is captured right after it is shown, because popup() returns only the latest
		// window.
		activity.showBusy(true, 10, 20);
		PopupWindow busy = popup();
		activity.showTextBox("abc", false, false);
		PopupWindow box = popup();
		assertTrue(busy.isShowing() && box.isShowing());
		controller.pause().stop().destroy();
		assertFalse(busy.isShowing() || box.isShowing());
	}

	private void rotate(int rotation) {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// The display rotation is set first, then an orientation event with zero values is sent to
		// make the activity read the new rotation.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[3]).build());
	}

	@Test
	public void halfTurnFlips() {
		rotate(Surface.ROTATION_180);
		rotate(Surface.ROTATION_270);
		// Of the two rotation events, exactly one must produce onFlip.
		assertEquals(List.of("didEnterForeground()", "onFlip()"), GOEngine.calls);
	}

	private int alertFromEngine(String title, String yes, int button) throws Exception {
		// alert waits for a button press, so it runs on its own thread. The loop below idles the
		// main looper until the dialog is showing, and get waits at most 5 seconds.
		FutureTask<Integer> alert = new FutureTask<Integer>(() -> activity.alert(title, "Msg", yes, "No", "Later"));
		new Thread(alert).start();
		AlertDialog dialog;
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing())
			shadowOf(getMainLooper()).idle();
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		return alert.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void alertAnswersThePressedButton() throws Exception {
		// The positive, negative and neutral buttons answer 0, 1 and 2.
		assertEquals(0, alertFromEngine("Title", "Yes", AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, alertFromEngine("Title", "Yes", AlertDialog.BUTTON_NEGATIVE));
		assertEquals(2, alertFromEngine("Title", "Yes", AlertDialog.BUTTON_NEUTRAL));
		// With no title and no buttons, alert returns 0 at once and shows its message as a toast
		// after the looper idles.
		FutureTask<Integer> toast = new FutureTask<Integer>(() -> activity.alert(null, "Saved", null, null, null));
		new Thread(toast).start();
		assertEquals(0, (int) toast.get(5, TimeUnit.SECONDS));
		shadowOf(getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busyShowsAndHides() {
		activity.showBusy(true, 10, 20);
		assertTrue(popup().isShowing());
		activity.showBusy(false, 0, 0);
		assertFalse(popup().isShowing());
		activity.showBusy(true, 30, 60);
		assertTrue(popup().isShowing());
	}

	@Test
	public void renderTextSizesBitmap() throws Exception {
		Bitmap fixed = activity.renderText("Hi", 64, 32, 20f, Color.WHITE, Gravity.CENTER, "sans-serif", Typeface.NORMAL, false, false, true);
		assertEquals(64, fixed.getWidth());
		assertEquals(32, fixed.getHeight());
		// Width and height of 0 size the bitmap to the text. The wider line "World!" sets the
		// width, and two lines give twice one line's layout height.
		Bitmap sized = activity.renderText("Hello\nWorld!", 0, 0, 20f, Color.WHITE, Gravity.START, "sans-serif", Typeface.BOLD, true, false, false);
		TextPaint paint = new TextPaint();
		paint.setTextSize(20f);
		int width = (int) paint.measureText("World!");
		assertEquals(width, sized.getWidth());
		assertEquals(2 * new StaticLayout("World!", paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getHeight(), sized.getHeight());
		// Empty text with no fixed size must give null. The loop idles the main looper up to 100
		// times, 50 ms apart, about five seconds in all, until the task finishes.
		FutureTask<Bitmap> empty = new FutureTask<Bitmap>(() -> activity.renderText("", 0, 0, 20f, Color.WHITE, Gravity.START, "sans-serif", Typeface.NORMAL, false, false, true));
		new Thread(empty).start();
		for (int i = 0; i < 100 && !empty.isDone(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertNull(empty.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void textBoxAnswersItsText() throws Exception {
		activity.showTextBox("abc", false, false);
		assertTrue(activity.getWindowHeight() > 0);
		assertEquals("abc", activity.getText());
		((EditText) popup().getContentView()).setText("abcd");
		assertEquals("abcd", activity.getText());
		activity.hideTextBox();
		assertFalse(popup().isShowing());
		// true as the second argument gives a multi-line box.
		activity.showTextBox("Notes", true, false);
		assertFalse(((EditText) popup().getContentView()).isSingleLine());
	}

	@Test
	public void memoryFigures() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB available. Used memory is only required to
		// be positive.
		info.totalMem = 4L << 30;
		info.availMem = 1L << 30;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		assertEquals(4L << 30, activity.getTotalMemory());
		assertEquals(1L << 30, activity.getFreeMemory());
		assertTrue(activity.getUsedMemory() > 0);
	}

	/**
	 * Sends the alarm's PendingIntent, lets the main looper run, and returns the title of the
	 * first posted notification.
	 */
	private CharSequence fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		return shadowOf(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0)).getContentTitle();
	}

	@Test
	public void notificationAlarmPostsAndCancels() throws Exception {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		activity.scheduleNotification("Raid", "Defend the base", 5, false);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// A delay of 5 seconds is scheduled at elapsedRealtime plus 5000 ms. false gives a
		// one-shot alarm with interval 0.
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
		assertEquals(0, alarm.interval);
		assertEquals("Raid", fire(alarm));
		// An empty title falls back to the app's default title, and true repeats every 60 seconds,
		// an interval of 60000 ms.
		activity.scheduleNotification("", "Your base needs you", 60, true);
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals("Concrete Defense", fire(alarm));
		activity.cancelNotifications();
		// cancelNotifications must leave no scheduled alarms.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
