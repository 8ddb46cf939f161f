/*
 * Checks the speech extension's functions through a fresh context per test, with Robolectric
 * playing the device's recognizer. setUp gives the context the activity before any call. tearDown
 * disposes the context, which destroys the recognizer if init created one. Most tests go through
 * startSpeech, which runs init and then speech, and idles the main looper so the recognizer's
 * queued start has run before its last intent is read.
 */
package com.dallabex.mobile.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import air.be.anb.homeanywheremobile.AppEntry;

import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechServiceExtensionTest {

	private SpeechServiceExtensionContext context;
	private AppEntry activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		SpeechServiceExtension extension = new SpeechServiceExtension();
		extension.initialize();
		context = (SpeechServiceExtensionContext) extension.createContext(null);
		context.setActivity(activity);
	}

	@After
	public void tearDown() {
		context.dispose();
	}

	@Test
	public void supportedOnlyWithARecognitionService() {
		// With no service resolving RecognitionService.SERVICE_INTERFACE, supported reports false.
		assertFalse(call("supported").getAsBool());
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.example.recognizer";
		service.serviceInfo.name = "com.example.recognizer.Service";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
		assertTrue(call("supported").getAsBool());
	}

	@Test
	public void initCreatesTheRecognizer() {
		call("init");
		// ShadowSpeechRecognizer tracks the most recently created recognizer, so this proves sr is
		// the one init made.
		assertSame(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), context.sr);
	}

	@Test
	public void speechReportsResultsAndListensAgain() {
		Intent first = startSpeech();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, first.getAction());
		assertEquals("free_form", first.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals(5, first.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hi", "high")));
		shadowOf(context.sr).triggerOnResults(results);
		// Each candidate is followed by a comma, so "hi" and "high" give "hi,high,".
		assertArrayEquals(new String[] { "RESULTS", "hi,high," }, context.getStatusEvents().get(0));
		// A different intent object after the results means speech started listening again.
		assertNotSame(first, listening());
	}

	@Test
	public void speechListensAgainOnNoMatchAndTimeoutAndReportsOtherErrors() {
		Intent before = startSpeech();
		shadowOf(context.sr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		Intent afterNoMatch = listening();
		assertNotSame(before, afterNoMatch);
		shadowOf(context.sr).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		Intent afterTimeout = listening();
		assertNotSame(afterNoMatch, afterTimeout);
		// No-match and timeout restart listening without dispatching any event.
		assertTrue(context.getStatusEvents().isEmpty());

		shadowOf(context.sr).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		// Other errors dispatch ERROR carrying the numeric code; ERROR_NETWORK is 2, which gives
		// "Speech Recognizer error 2".
		assertArrayEquals(new String[] { "ERROR", "Speech Recognizer error 2" }, context.getStatusEvents().get(0));
		// The unchanged intent shows that listening is not restarted after a reported error.
		assertSame(afterTimeout, listening());
	}

	@Test
	public void stopSpeechCancelsTheRecognizer() {
		startSpeech();
		call("stopSpeech");
		// the recognizer's cancel request (its MSG_CANCEL) waits on the main looper
		Message waiting = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		assertEquals(3, waiting.what);
	}

	private FREObject call(String name) {
		return context.getFunctions().get(name).call(context, new FREObject[0]);
	}

	private Intent startSpeech() {
		call("init");
		call("speech");
		return listening();
	}

	private Intent listening() {
		// Idling first runs the recognizer's queued requests, so getLastRecognizerIntent reflects
		// the latest start.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(context.sr).getLastRecognizerIntent();
	}
}
