/*
 * Runtime entry point: createContext builds a PushNotificationsContext and keeps it in the static
 * context field used by the GCM classes, and dispose clears it.
 */
package com.elsarix.extension.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationsExtension
	implements FREExtension
{
    public static String ID = "com.elsarix.pushnotifications";
	
    public static FREContext context;
    
    
	public void initialize() 
	{ 
	}

	
	public FREContext createContext(String extId) 
	{
		       return context = new PushNotificationsContext();
	}

	public void dispose() 
	{ 
		context = null;
	}
	
}
