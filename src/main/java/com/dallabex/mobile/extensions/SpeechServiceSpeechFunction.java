/*
 * Starts continuous speech recognition on the recognizer stored in the extension context and
 * reports the outcomes as status events. call copies the context and recognizer into fields,
 * attaches a listener and starts a session. The listener starts a new session after each result
 * and after no-match or timeout errors, so listening goes on without further calls from the
 * application. Results arrive as a RESULTS event and other errors as an ERROR event.
 */
package com.dallabex.mobile.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

// start listening 

public class SpeechServiceSpeechFunction implements FREFunction {
	public SpeechRecognizer sr;
	public SpeechServiceExtensionContext ctxt;
	private static final String TAG = "MyStt3Activity";  

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SpeechServiceExtensionContext ctxt = (SpeechServiceExtensionContext) context;
		// The listener reads these fields, so they are set before listening starts. The context
		// must already hold a recognizer created by the init function.
		this.ctxt = ctxt;
		this.sr = ctxt.sr;
		ctxt.sr.setRecognitionListener(new listener());
		startRecognition(ctxt.sr);
    
		return null;
	}

	public class listener implements RecognitionListener          
	{
		public void onReadyForSpeech(Bundle params)
		{
			Log.d(TAG, "onReadyForSpeech");
		}
		public void onBeginningOfSpeech()
		{
			Log.d(TAG, "onBeginningOfSpeech");
		}
		public void onRmsChanged(float rmsdB)
		{
		}
		public void onBufferReceived(byte[] buffer)
		{
		}
		public void onEndOfSpeech()
		{
			Log.d(TAG, "onEndofSpeech");
		}
		public void onError(int error)
		{
			Log.d(TAG,  "error " +  error);
			// No match or speech timeout: keep listening; report other errors
			if(error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
				startRecognition(sr);
			} else {
				String errorTxt = "Speech Recognizer error " + error;
				ctxt.dispatchStatusEventAsync("ERROR", errorTxt);
			}
		}
		public void onResults(Bundle results)                   
		{
			Log.d(TAG, "onResults " + results);
			ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			String result = new String();
			// Each candidate is followed by a comma, so the candidates "a" and "b" give "a,b,"
			// with a trailing comma.
			for (int i = 0; i < data.size(); i++)
			{
				Log.d(TAG, "result " + data.get(i));
				result += data.get(i);
				result += ",";
			}
			Log.d(TAG, "results: " + String.valueOf(data.size()));
			ctxt.dispatchStatusEventAsync("RESULTS", result);
			// Listen again so the next utterance is captured as well.
			startRecognition(sr);
		}
		public void onPartialResults(Bundle partialResults)
		{
			Log.d(TAG, "onPartialResults");
		}
		public void onEvent(int eventType, Bundle params)
		{
			Log.d(TAG, "onEvent " + eventType);
		}
	}
	
	private void startRecognition(SpeechRecognizer sr) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,"free_form");
	    intent.putExtra("calling_package", "com.dallabex.voice");
	    // Asks for at most five candidate transcriptions per result.
	    int ceil_max_voice_results = 5;
      	intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, ceil_max_voice_results); 
	    sr.startListening(intent);
	    Log.i("111111","11111111");
	}
}
