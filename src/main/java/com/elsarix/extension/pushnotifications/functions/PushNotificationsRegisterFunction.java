/*
 * Starts GCM registration for the sender ID passed from the runtime, or reports the stored
 * registration if one exists. It shares static state with the intent service: the sender ID, the
 * stored registration ID and the retry backoff. Results reach the runtime only as status events,
 * and the call itself returns null.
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

public class PushNotificationsRegisterFunction implements FREFunction
{
    public static String TAG = PushNotificationsExtension.ID + "::PushNotificationsRegisterFunction";



    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Log.d(TAG, "call");
        try
        {
            Context appContext = context.getActivity ().getApplicationContext ();
                
            // The first argument is taken as the sender ID. The intent service reads this same
            // static when it is constructed.
            PushNotificationsContext.senderID = args[0].getAsString();
            // Resets the retry delay to one second. Each recoverable service-unavailable error
            // later doubles it.
            PushNotificationsContext.backoffTimeMs = 1000;
            
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(appContext);

            // Make sure the manifest is set up correctly
            GCMRegistrar.checkManifest(appContext);
            
            PushNotificationsContext.registrationID = GCMRegistrar.getRegistrationId(appContext);
            // An empty ID means no registration is stored, so a request is sent and success
            // arrives later through onRegistered in the intent service.
            if (PushNotificationsContext.registrationID.equals(""))
            {
                Log.d(TAG, "Registering");
                GCMRegistrar.register(appContext, PushNotificationsContext.senderID);
                context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTERING, PushNotificationsContext.senderID );
            }
            else
            {
                Log.d(TAG, "Already registered::" + PushNotificationsContext.registrationID);
                context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTER_SUCCESS, PushNotificationsContext.registrationID );
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error sending registration intent", e);
            context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, e.getMessage() );
        }

        return null;
    }

}
