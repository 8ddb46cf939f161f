/*
 * Native function that ignores its context and arguments and always returns null to the runtime.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PushNotificationsSetBadgeNumberFunction implements FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        return null;
    }

}
