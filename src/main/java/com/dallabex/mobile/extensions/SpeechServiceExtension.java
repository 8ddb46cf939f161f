/*
 * Entry point of the native extension: each time the runtime asks for a context, it logs and
 * returns a new SpeechServiceExtensionContext. Disposal does nothing.
 */
package com.dallabex.mobile.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SpeechServiceExtension implements FREExtension {

	@Override
	// create a new context extension
	public FREContext createContext(String contextType) {
		Log.i("SpeechServiceExtension", "creating context");
		return new SpeechServiceExtensionContext();
	}

	public void dispose() {
	}
	
	public void initialize() {
		Log.i("SpeechServiceExtension", "intializing");
	}
}
