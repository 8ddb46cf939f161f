package com.dallabex.mobile.extensions;

import android.speech.SpeechRecognizer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

// Maps the names called from ActionScript to the speech functions, which share the recognizer sr
public class SpeechServiceExtensionContext extends FREContext {
	// Created by the init function; the speech and stop functions read it
	public SpeechRecognizer sr;

	/**
	 * sr is null until init runs, so disposing before init destroys nothing.
	 */
	@Override
	public void dispose() {
		if (sr != null) {
			sr.destroy();
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The keys are the names ActionScript calls; renaming one breaks those calls and the tests
		// that look functions up by name.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("init", new SpeechServiceInitFunction());
		functionMap.put("speech", new SpeechServiceSpeechFunction());
		functionMap.put("stopSpeech", new SpeechServiceStopSpeechFunction());
		functionMap.put("supported", new SpeechServiceSupportedFunction());
		return functionMap;
	}
}
