/*
 * Reports as a boolean whether the device and the application manifest pass the GCM library
 * checks. Any exception from either check makes the answer false. If wrapping the boolean fails
 * with a wrong-thread error, that error is swallowed and the function returns null instead.
 */
package com.elsarix.extension.pushnotifications.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.google.android.gcm.GCMRegistrar;

public class PushNotificationsIsSupportedFunction implements FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] passedArgs)
    {
        FREObject result = null;
        try
        {
            // Starts true and is cleared only by a caught exception, so checks that return
            // normally count as passing.
            boolean isSupported = true;
            try 
            {
                Context appContext = context.getActivity ().getApplicationContext ();
                
                // Make sure the device has the proper dependencies.
                GCMRegistrar.checkDevice(appContext);

                // Make sure the manifest is set up correctly
                GCMRegistrar.checkManifest(appContext);
                
            } catch (UnsupportedOperationException e) {
                isSupported = false;
            } catch (IllegalStateException e) {
                isSupported = false;
            } catch (Exception e) {
                isSupported = false;
            }
                
            result = FREObject.newObject( isSupported );
        } 
        catch (FREWrongThreadException e)
        {
        }
        return result;
    }

}
