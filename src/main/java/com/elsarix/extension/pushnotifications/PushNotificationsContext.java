/*
 * Bridges the AIR runtime to Google Cloud Messaging and holds the state shared by the native side
 * in static fields: sender ID, registration ID, retry backoff and a per-process retry token.
 * getFunctions maps ActionScript call names to the function objects that read and write this
 * state. GCMIntentService calls initialiseRetryReceiver on the live context before it schedules a
 * retry alarm, and dispose unregisters that receiver again.
 */
package com.elsarix.extension.pushnotifications;

import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsClearCurrentNotificationFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsGetCurrentNotificationFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsGetDeviceTokenFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsGetStatusFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsImplementationFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsIsEnabledFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsIsSupportedFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsRegisterFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsSetBadgeNumberFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsUnregisterFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsVersionFunction;
import com.elsarix.extension.pushnotifications.gcm.GCMRetryBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

public class PushNotificationsContext
	extends FREContext 
{

	/**
	 * Returned to ActionScript by the "version" function; IMPLEMENTATION is returned the same way
	 * by "implementation".
	 */
	public static		String VERSION = "1.3";	
	public static		String IMPLEMENTATION = "Android";
	//
	// The custom action the retry BroadcastReceiver listens for.
	public static final String ACTION_RETRY = "com.elsarix.extension.pushnotifications.gcm.intent.RETRY";
	
	
	/**
	 * Random binary string of a SecureRandom long, made once per class load; GCMIntentService puts
	 * it in each retry intent, and GCMRetryBroadcastReceiver ignores retry intents whose "token"
	 * extra does not equal it.
	 */
	public static final String TOKEN = Long.toBinaryString(new SecureRandom().nextLong());
	
	//
	// GCM senderID to be supplied by the developer. 
	public static String senderID = "";
	
	//
	// Registration ID to identify this device.
	public static String registrationID = "";
	
	/**
	 * Delay before the next scheduled retry; the register function resets it to 1000 and each
	 * SERVICE_NOT_AVAILABLE doubles it after scheduling, so retries wait 1 s, 2 s, 4 s and so on.
	 */
	public static long backoffTimeMs = 1000; 
	
	/**
	 * Stays null until the first retry is needed, so dispose only unregisters a receiver that was
	 * actually registered.
	 */
	private GCMRetryBroadcastReceiver retryReceiver = null;
		
	
	@Override
	public void dispose() 
	{
		if ( retryReceiver != null ) {
			this.getActivity().unregisterReceiver( retryReceiver );
		}		
	}



	/**
	 * Keys are the names the ActionScript side calls; a new map and new function objects are built
	 * on each call.
	 */
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put( "isSupported", 				new PushNotificationsIsSupportedFunction() );
		functionMap.put( "version", 					new PushNotificationsVersionFunction() );
		functionMap.put( "implementation", 				new PushNotificationsImplementationFunction() );
		functionMap.put( "isEnabled", 					new PushNotificationsIsEnabledFunction() );
		functionMap.put( "register", 					new PushNotificationsRegisterFunction() );
		functionMap.put( "unregister", 					new PushNotificationsUnregisterFunction() );
		functionMap.put( "getDeviceToken", 				new PushNotificationsGetDeviceTokenFunction() );
		functionMap.put( "getStatus", 					new PushNotificationsGetStatusFunction() );
		functionMap.put( "setBadgeNumber", 				new PushNotificationsSetBadgeNumberFunction() );
		functionMap.put( "getCurrentNotification", 		new PushNotificationsGetCurrentNotificationFunction() );
		functionMap.put( "clearCurrentNotification", 	new PushNotificationsClearCurrentNotificationFunction() );
		
		return functionMap;
	}
	
	
	
	/**
	 * Registers the receiver once per context; later calls see the non-null field and do nothing.
	 */
	public void initialiseRetryReceiver()
	{
	    if (retryReceiver == null) 
	    {
	        retryReceiver = new GCMRetryBroadcastReceiver();
	        IntentFilter filter = new IntentFilter(ACTION_RETRY);
	        // The filter matches only ACTION_RETRY intents, and the package name is also listed as
	        // an allowed category.
	        filter.addCategory(this.getActivity().getPackageName());
	        this.getActivity().registerReceiver(retryReceiver, filter);
	    }
	}
	
	
	
}
