/*
 * Reports whether GCM can be used: call runs GCMRegistrar's device and manifest checks on the
 * application context and returns an ActionScript Boolean that is true only when both checks
 * return without throwing.
 */
package com.elsarix.extension.pushnotifications.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.google.android.gcm.GCMRegistrar;

public class PushNotificationsIsSupportedFunction
	implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs)
	{
		FREObject res = null;
		
		try
		{
			boolean supported = true;
	    	try
	    	{
	    		Context ctx = context.getActivity().getApplicationContext();

	            GCMRegistrar.checkDevice( ctx ); 
	            GCMRegistrar.checkManifest( ctx );
	    	} 
	    	catch (UnsupportedOperationException e) 
	    	{
	    		supported = false;
	        }
	    	catch (IllegalStateException e) 
	    	{
	    		supported = false;
	        }
	    	catch (Exception e)
	    	{
	    		supported = false;
	    	}
            
	    	// Any exception from either check leaves false; if the Boolean cannot be created on
	    	// this thread, res stays null and null is returned.
	    	res = FREObject.newObject( supported );
		}
		catch (FREWrongThreadException e) { }
		
		return res;
	}

}
