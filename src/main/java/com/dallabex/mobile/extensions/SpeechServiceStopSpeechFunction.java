/*
 * Stops recognition by cancelling the recognizer that the init function stored on the shared
 * extension context. This ends the listening loop that the speech function keeps restarting.
 */
package com.dallabex.mobile.extensions;

import android.speech.SpeechRecognizer;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SpeechServiceStopSpeechFunction implements FREFunction {
	public SpeechRecognizer sr;
	public SpeechServiceExtensionContext ctxt;
	private static final String TAG = "MyStt3Activity";  

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SpeechServiceExtensionContext ctxt = (SpeechServiceExtensionContext) context;
		this.ctxt = ctxt;
		this.sr = ctxt.sr;
		// The init function must have run first so that the context holds a recognizer.
		sr.cancel();
		Log.d(TAG, "on STOP listening");
		return null;
	}
}
