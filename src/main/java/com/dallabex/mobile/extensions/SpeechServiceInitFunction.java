/*
 * Creates the device speech recognizer and stores it on the shared extension context, where the
 * start and stop functions later read it. The caller gets nothing back.
 */
package com.dallabex.mobile.extensions;

import android.speech.SpeechRecognizer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

// Creates the speech recognizer from the context's activity
public class SpeechServiceInitFunction implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {
		SpeechServiceExtensionContext ctxt = (SpeechServiceExtensionContext) context;
		ctxt.sr = SpeechRecognizer.createSpeechRecognizer(ctxt.getActivity().getApplicationContext());
		return null;
	}
}
