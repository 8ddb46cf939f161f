/*
 * Plays one scripted session for each extension. The push extension registers, receives a token,
 * gets a message and unregisters; then the speech extension hears one result and one error. The
 * load, call and gcmSends helpers each print what happened, then flush new status events through
 * printEvents. printEvents keeps its place in printedEvents, so each event prints once and in
 * dispatch order.
 */
package air.be.anb.homeanywheremobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.dallabex.mobile.extensions.SpeechServiceExtension;
import com.dallabex.mobile.extensions.SpeechServiceExtensionContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.gcm.GCMIntentService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the AIR runtime's part for both extensions, with Robolectric as the Android host: loads
 * each extension, calls its functions by name and prints what they return and dispatch. Run it
 * with the command in README.md; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	/**
	 * Index of the next unprinted status event of the current context. load resets it to 0 because
	 * each extension gets a fresh context with an empty event list.
	 */
	private int printedEvents;

	@Test
	public void run() throws Exception {
		AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();

		FREExtension pushExtension = new PushNotificationsExtension();
		FREContext push = load(pushExtension, activity);
		// The device's Google services app, which carries the GCM service
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// The tests show isSupported and register succeed only once this package is installed.
		shadowOf(activity.getPackageManager()).installPackage(gsf);
		call(push, "isSupported");
		call(push, "version");
		call(push, "implementation");
		call(push, "register", FREObject.newObject("123456789"));
		// Plays the GCM service's answer to the register request. The registration ID it carries
		// is what getDeviceToken returns next.
		gcmSends(push, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-example"));
		call(push, "getDeviceToken");
		gcmSends(push, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tickerText", "Front door")
				.putExtra("contentTitle", "Home Anywhere").putExtra("contentText", "The front door opened"));
		// The message's notification is looked up under id 1, the same id the tests read it from.
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("posted notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		call(push, "unregister");
		// GCMBaseIntentService only checks that the unregistered extra exists; its value plays no
		// part there.
		gcmSends(push, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", activity.getPackageName()));
		push.dispose();
		// The tests show that extension.dispose() sets PushNotificationsExtension.context to null,
		// after which GCM answers add no events.
		pushExtension.dispose();

		FREExtension speechExtension = new SpeechServiceExtension();
		SpeechServiceExtensionContext speech = (SpeechServiceExtensionContext) load(speechExtension, activity);
		// A speech recognition service on the device
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.recognizer";
		recognizer.serviceInfo.name = "com.example.recognizer.RecognizerService";
		// A service resolving RecognitionService.SERVICE_INTERFACE is what makes supported return
		// true; the package and class names are arbitrary.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
		call(speech, "supported");
		call(speech, "init");
		call(speech, "speech");
		// Running the main looper's queued work lets the recognizer's start request run before
		// results are faked.
		shadowOf(Looper.getMainLooper()).idle();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("lights on", "light son")));
		System.out.println("recognizer hears: " + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
		// Feeds the fake results to the listener that the speech function set. The tests show this
		// dispatches a RESULTS event with each candidate followed by a comma.
		shadowOf(speech.sr).triggerOnResults(results);
		printEvents(speech);
		System.out.println("recognizer fails: ERROR_NETWORK");
		// ERROR_NETWORK is neither no-match nor timeout. The tests show it is reported as an ERROR
		// event and listening does not restart.
		shadowOf(speech.sr).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		printEvents(speech);
		call(speech, "stopSpeech");
		speech.dispose();
		speechExtension.dispose();
	}

	/**
	 * Does the runtime's load steps in order: initialize, create a context, then give it the
	 * activity. The activity must be set before any function runs, because functions such as
	 * unregister read getActivity().
	 */
	private FREContext load(FREExtension extension, AppEntry activity) {
		extension.initialize();
		FREContext context = extension.createContext(null);
		context.setActivity(activity);
		printedEvents = 0;
		return context;
	}

	private void call(FREContext context, String name, FREObject... args) {
		// Looks the function up by the name ActionScript would use. A name missing from the map
		// gives null here, and the call then throws NullPointerException.
		FREObject result = context.getFunctions().get(name).call(context, args);
		System.out.println(name + Arrays.toString(args) + " returns " + result);
		printEvents(context);
	}

	private void gcmSends(FREContext context, Intent intent) {
		System.out.println("GCM service sends " + intent.getAction() + " " + intent.getExtras());
		// Builds a fresh GCMIntentService for each intent, and handleIntent runs it on this
		// thread. Its callbacks and events are therefore finished before printEvents runs.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		printEvents(context);
	}

	private void printEvents(FREContext context) {
		// Walks from printedEvents up to the current size. event[0] is the code and event[1] the
		// level.
		for (; printedEvents < context.getStatusEvents().size(); printedEvents++) {
			String[] event = context.getStatusEvents().get(printedEvents);
			System.out.println("  status event " + event[0] + ": " + event[1]);
		}
	}
}
