/*
 * Starts GCM registration for a sender ID passed from ActionScript and reports progress through
 * status events. call stores the sender ID in PushNotificationsContext, resets the retry backoff
 * and checks device and manifest. It then either asks GCM to register and dispatches REGISTERING,
 * or dispatches REGISTER_SUCCESS at once with the ID GCMRegistrar already holds. A new ID arrives
 * later through GCMIntentService.onRegistered, and call always returns null.
 */
package com.elsarix.extension.pushnotifications.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.google.android.gcm.GCMRegistrar;

public class PushNotificationsRegisterFunction
	implements FREFunction
{

	public static String TAG = PushNotificationsExtension.ID + "::PushNotificationsRegisterFunction";
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Log.d( TAG, "call" );
		try
		{
			Context ctx = context.getActivity().getApplicationContext();
			
			// args[0] must be present and hold a string; otherwise the exception lands in the
			// catch below and becomes an ERROR event.
			PushNotificationsContext.senderID = args[0].getAsString();	
			// Resetting here makes the first retry after SERVICE_NOT_AVAILABLE wait 1 s again,
			// however far earlier retries doubled the delay.
			PushNotificationsContext.backoffTimeMs = 1000;
			
			GCMRegistrar.checkDevice( ctx );
            GCMRegistrar.checkManifest( ctx );
            final String regId = GCMRegistrar.getRegistrationId( ctx );

            PushNotificationsContext.registrationID = regId; 
            
            // An empty string means GCMRegistrar has no stored ID, so a registration request is
            // sent.
            if ( PushNotificationsContext.registrationID.equals("") )
            {
            	Log.d( TAG, "Registering" );
                GCMRegistrar.register( ctx, PushNotificationsContext.senderID );
                context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTERING, PushNotificationsContext.senderID );
            }
            else
            {
            	Log.d( TAG, "Already registered::"+ PushNotificationsContext.registrationID );
            	context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTER_SUCCESS, PushNotificationsContext.registrationID );
            }
		}
		catch (Exception e)
		{
			// Any failure, including a failed device or manifest check, is dispatched as ERROR
			// with the exception message as payload.
			Log.e(TAG, "Error sending registration intent", e);
			context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, e.getMessage() );
		}
		return null;
	}

}
