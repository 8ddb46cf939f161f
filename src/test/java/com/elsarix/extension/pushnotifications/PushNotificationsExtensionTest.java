/*
 * Checks the push extension through its FREContext, using the stubbed GCM library with Robolectric
 * as the device. GCM traffic is faked both ways: nextGcmRequest reads back, as started services,
 * the requests the app sends, and gcmAnswers feeds the service's answers to GCMIntentService.
 * PushNotificationsContext keeps the sender ID, registration ID and backoff in static fields, so
 * setUp resets them before each test. Each test then reads events from the single context created
 * there.
 */
package com.elsarix.extension.pushnotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import air.be.anb.homeanywheremobile.AppEntry;
import air.be.anb.homeanywheremobile.R;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.elsarix.extension.pushnotifications.gcm.GCMIntentService;
import com.elsarix.extension.pushnotifications.gcm.GCMRetryBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsExtensionTest {

	private PushNotificationsExtension extension;
	private FREContext context;
	private AppEntry activity;

	@Before
	public void setUp() {
		// Static fields outlive a test within one JVM, so they are reset here. Backoff starts at
		// 1000 ms, the base the retry test doubles from.
		PushNotificationsContext.senderID = "";
		PushNotificationsContext.registrationID = "";
		PushNotificationsContext.backoffTimeMs = 1000;
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		extension = new PushNotificationsExtension();
		extension.initialize();
		context = extension.createContext(null);
		context.setActivity(activity);
	}

	@Test
	public void isSupportedOnlyWithTheGcmService() {
		// Without the com.google.android.gsf package installed, isSupported reports false.
		assertFalse(call("isSupported").getAsBool());
		installGcmService();
		assertTrue(call("isSupported").getAsBool());
	}

	@Test
	public void versionAndImplementation() {
		assertEquals("1.3", call("version").getAsString());
		assertEquals("Android", call("implementation").getAsString());
	}

	@Test
	public void registerAsksGcmThenReportsTheIdOnce() throws Exception {
		installGcmService();
		call("register", FREObject.newObject("123"));
		Intent request = nextGcmRequest();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("123", request.getStringExtra("sender"));
		// REGISTERING carries the sender ID as its level.
		assertEvent(PushNotificationsEvents.REGISTERING, "123");

		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEvent(PushNotificationsEvents.REGISTER_SUCCESS, "reg-1");
		assertEquals("reg-1", call("getDeviceToken").getAsString());

		call("register", FREObject.newObject("123"));
		assertNull(nextGcmRequest());
		// A second register while an ID is stored sends no request. It only repeats
		// REGISTER_SUCCESS with the stored ID.
		assertEvent(PushNotificationsEvents.REGISTER_SUCCESS, "reg-1");
	}

	@Test
	public void registerReportsErrors() throws Exception {
		call("register", FREObject.newObject("123"));
		// Before the GCM package is installed, register fails with an ERROR event.
		assertEquals(PushNotificationsEvents.ERROR, lastEvent()[0]);
		installGcmService();
		// With no sender argument, register adds a second ERROR event and still sends nothing.
		call("register");
		assertEquals(2, context.getStatusEvents().size());
		assertEquals(PushNotificationsEvents.ERROR, lastEvent()[0]);
		assertNull(nextGcmRequest());
	}

	@Test
	public void unregisterClearsTheId() throws Exception {
		installGcmService();
		call("register", FREObject.newObject("123"));
		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Drains the REGISTER request so that the next read returns the UNREGISTER one.
		nextGcmRequest();

		call("unregister");
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", nextGcmRequest().getAction());
		// GCMBaseIntentService clears the stored ID and passes the old one on. So UNREGISTERED
		// carries reg-1, and getDeviceToken afterwards gives an empty string.
		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "air.be.anb.homeanywheremobile"));
		assertEvent(PushNotificationsEvents.UNREGISTERED, "reg-1");
		assertEquals("", call("getDeviceToken").getAsString());
	}

	@Test
	public void messagePostsANotificationThatOpensTheApp() throws Exception {
		gcmAnswers(message().putExtra("tickerText", "Ticker").putExtra("contentTitle", "Title")
				.putExtra("contentText", "Text").putExtra("sound", "default").putExtra("vibrate", "true"));
		String[] event = lastEvent();
		assertEquals(PushNotificationsEvents.NOTIFICATION_RECEIVED, event[0]);
		// The event's level is the message's extras written as a JSON object.
		JSONObject payload = new JSONObject(event[1]);
		assertEquals("Ticker", payload.getString("tickerText"));
		assertEquals("Text", payload.getString("contentText"));

		Notification notification = postedNotification();
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals("Ticker", notification.tickerText.toString());
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masking lets other flags be set too; only auto-cancel is required.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		// defaults is compared whole: exactly sound and vibrate, turned on by sound "default" and
		// vibrate "true" above.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppEntry.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the same JSON as the event level, as its data string.
		assertEquals(event[1], tap.getDataString());
	}

	@Test
	public void messageWithoutTickerPostsNoNotification() {
		gcmAnswers(message().putExtra("contentTitle", "Title").putExtra("sound", "none"));
		assertEquals(PushNotificationsEvents.NOTIFICATION_RECEIVED, lastEvent()[0]);
		// getNotification(1) gives null when nothing was posted under id 1: a message without
		// tickerText is still reported but not shown.
		assertNull(postedNotification());
	}

	@Test
	public void serviceNotAvailableRetriesWithDoublingBackoff() throws Exception {
		installGcmService();
		call("register", FREObject.newObject("123"));
		nextGcmRequest();
		// SERVICE_NOT_AVAILABLE is the one error GCMBaseIntentService routes to
		// onRecoverableError.
		Intent unavailable = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE");
		gcmAnswers(unavailable);
		assertEvent(PushNotificationsEvents.ERROR, "SERVICE_NOT_AVAILABLE");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The first retry falls due 1000 ms, the starting backoff, after now on the
		// elapsed-realtime clock. Robolectric does not advance that clock between the answer and
		// this check.
		assertEquals(SystemClock.elapsedRealtime() + 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
		// After scheduling, the backoff doubles: 1000 becomes 2000, then 4000 after the next
		// failure.
		assertEquals(2000, PushNotificationsContext.backoffTimeMs);
		gcmAnswers(unavailable);
		assertEquals(4000, PushNotificationsContext.backoffTimeMs);
		// Two failures still leave only one retry receiver registered.
		assertEquals(1, retryReceivers());

		activity.sendBroadcast(new Intent(PushNotificationsContext.ACTION_RETRY).putExtra("token", "other"));
		shadowOf(Looper.getMainLooper()).idle();
		// A retry broadcast whose token is not PushNotificationsContext.TOKEN sends no request.
		assertNull(nextGcmRequest());

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The alarm's own broadcast is accepted, and with no ID stored it sends REGISTER again.
		assertEquals("com.google.android.c2dm.intent.REGISTER", nextGcmRequest().getAction());

		PushNotificationsContext.registrationID = "reg-1";
		activity.sendBroadcast(new Intent(PushNotificationsContext.ACTION_RETRY).putExtra("token", PushNotificationsContext.TOKEN));
		shadowOf(Looper.getMainLooper()).idle();
		// With an ID stored, the same retry sends UNREGISTER instead, so what a retry does depends
		// on registrationID.
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", nextGcmRequest().getAction());
	}

	@Test
	public void otherGcmErrorsOnlyReport() {
		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		assertEvent(PushNotificationsEvents.ERROR, "ACCOUNT_MISSING");
		// Errors other than SERVICE_NOT_AVAILABLE schedule no alarm.
		assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void disposeDropsTheReceiverAndTheContext() {
		// Provoking a retry registers the receiver that dispose must then remove.
		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(1, retryReceivers());
		context.dispose();
		assertEquals(0, retryReceivers());

		extension.dispose();
		assertNull(PushNotificationsExtension.context);
		int events = context.getStatusEvents().size();
		gcmAnswers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));
		gcmAnswers(message().putExtra("tickerText", "Ticker").putExtra("contentTitle", "Title"));
		// After extension.dispose(), GCM answers add no events to the old context.
		assertEquals(events, context.getStatusEvents().size());
		// A message after dispose still posts its notification with the app's icon.
		assertEquals(R.drawable.icon, postedNotification().getSmallIcon().getResId());
	}

	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	private void installGcmService() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(activity.getPackageManager()).installPackage(gsf);
	}

	/** Hands GCMIntentService what the GCM service sends the app. */
	private static void gcmAnswers(Intent intent) {
		// A new service instance for each answer. handleIntent runs on the test thread, so every
		// effect is visible when it returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE");
	}

	private static Intent nextGcmRequest() {
		// Removes and returns the oldest recorded startService intent, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private Notification postedNotification() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static int retryReceivers() {
		int count = 0;
		// Counts only GCMRetryBroadcastReceiver instances among all receivers the application has
		// registered.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof GCMRetryBroadcastReceiver) {
				count++;
			}
		}
		return count;
	}

	private String[] lastEvent() {
		// Throws IndexOutOfBoundsException if no event has been dispatched yet.
		return context.getStatusEvents().get(context.getStatusEvents().size() - 1);
	}

	private void assertEvent(String code, String level) {
		// Compares both code and level, and only of the newest event.
		assertArrayEquals(new String[] { code, level }, lastEvent());
	}
}
