/*
 * Hands ActionScript the registration ID kept in the static
 * PushNotificationsContext.registrationID. The tests show it holds an empty string once
 * unregistered.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;

public class PushNotificationsGetDeviceTokenFunction implements FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] passedArgs)
    {
        FREObject result = null;
        try
        {
            // If the runtime refuses to build the object with FREWrongThreadException, the
            // exception is dropped and the caller gets null instead of the token.
            result = FREObject.newObject( PushNotificationsContext.registrationID );
        }
        catch (FREWrongThreadException e)
        {
        }
        return result;
    }

}
