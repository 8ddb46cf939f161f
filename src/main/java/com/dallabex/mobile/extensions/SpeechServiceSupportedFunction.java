/*
 * Reports whether the device offers a speech recognition service, returned to the caller as a
 * boolean FREObject.
 */
package com.dallabex.mobile.extensions;

import android.speech.SpeechRecognizer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

// Reports whether speech recognition is available on the device

public class SpeechServiceSupportedFunction implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			result = FREObject.newObject(SpeechRecognizer.isRecognitionAvailable(context.getActivity()));
		} catch (FREWrongThreadException fwte) {
			fwte.printStackTrace();
		}
		return result;
	}
}
