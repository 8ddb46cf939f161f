/*
 * Asks the GCM service to drop this app's registration. The outcome arrives later as a separate
 * answer, never as this call's return value.
 */
package com.elsarix.extension.pushnotifications.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.google.android.gcm.GCMRegistrar;

public class PushNotificationsUnregisterFunction implements FREFunction
{
    public static String TAG = PushNotificationsExtension.ID + "::PushNotificationsUnregisterFunction";



    /**
     * Sends the unregister request; GCMIntentService.onUnregistered then clears the ID and
     * dispatches UNREGISTERED.
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Log.d(TAG, "call");
        try
        {
            // getActivity() must already be set. If it is null, the NullPointerException is caught
            // below like any failure inside GCMRegistrar.
            GCMRegistrar.unregister( context.getActivity().getApplicationContext() );
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error sending unregistration intent", e);
            // A failure reaches ActionScript only as an ERROR status event whose level is the
            // exception message, which can be null.
            context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, e.getMessage() );
        }

        // Always returns null; success shows only through the later UNREGISTERED event.
        return null;
    }

}
