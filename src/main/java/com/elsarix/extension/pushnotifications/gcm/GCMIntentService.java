/*
 * Handles GCM callbacks for the push-notification extension: registration, unregistration, errors
 * and incoming messages. Callbacks update the shared static state in PushNotificationsContext and,
 * when the extension context is present, forward the outcome to the runtime as status events. When
 * that context is absent, the events are dropped but registration state is still recorded.
 * Incoming messages become a JSON string of their extras, which is sent as an event. When a title
 * and ticker are supplied, the message is also shown as a status-bar notification that opens the
 * app's AppEntry activity.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.elsarix.extension.pushnotifications.util.Resources;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String 	TAG								= PushNotificationsExtension.ID+"::GCMIntentService";


    public GCMIntentService()
    {
        // The sender ID is read at construction, so it is whatever the register function last
        // stored in the shared static.
        super(PushNotificationsContext.senderID);
    }

    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        PushNotificationsContext.registrationID = registrationId;
        if (PushNotificationsExtension.context != null) 
        {
        	PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTER_SUCCESS, registrationId );
        }
    }

    
    @Override 
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // Clearing to the empty string makes a later register call treat the device as
        // unregistered and request a new ID.
        PushNotificationsContext.registrationID = "";
        if (PushNotificationsExtension.context != null) {
        	PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.UNREGISTERED, registrationId );
        }
    }

    
    @Override
    protected void onMessage(Context context, Intent intent) {

    	Log.i(TAG, "Received message");
    	
		processMessage(context, intent);
        
    }


    @Override
    protected void onDeletedMessages(Context context, int total) 
    {
        Log.i(TAG, "Received deleted messages notification");
    }

    
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        if (PushNotificationsExtension.context != null) {
            PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId);
        }
    }

    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        if (PushNotificationsExtension.context != null) {
            PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId);
        }
        
        if (errorId != null) {
            
            // Only SERVICE_NOT_AVAILABLE schedules a retry, and only while the extension context
            // exists, because the retry receiver is set up through it.
            if ("SERVICE_NOT_AVAILABLE".equals(errorId)) {
                

                if (PushNotificationsExtension.context != null) {
                    ((PushNotificationsContext) PushNotificationsExtension.context).initialiseRetryReceiver(); // ensure the receiver is initialised
                    // The alarm fires after the current backoff on the elapsed-realtime clock, and
                    // the backoff then doubles. Starting from 1000 ms, successive retries wait
                    // 1000, 2000 and 4000 ms, and so on, until a register call resets the delay.
                    long backoff = SystemClock.elapsedRealtime() + PushNotificationsContext.backoffTimeMs;
                    Intent retryIntent = new Intent(PushNotificationsContext.ACTION_RETRY);
                    retryIntent.putExtra("token", PushNotificationsContext.TOKEN);
                    PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context,
                            0, retryIntent, 0);
                        
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.ELAPSED_REALTIME, backoff, retryPendingIntent);
                    PushNotificationsContext.backoffTimeMs = PushNotificationsContext.backoffTimeMs*2;
                }
                
            } else {
                Log.i(TAG, "Received error: " + errorId);
            }
        }
        
        return false;
        
    }
    

    private void processMessage( Context context, Intent intent )
    {
    	
    	Log.i( TAG, "processMessage()" );
    	
    	try
    	{
    		// Build up the parameters object

    		Set<String> keys = intent.getExtras().keySet();
    		// Every extra is copied into the JSON object by key. The resulting string serves both
    		// as the event payload and as the notification's intent data.
    		JSONObject params = new JSONObject();
    		for ( String key : keys )
    		{
    			params.put( key, intent.getStringExtra( key ) );
    		}
    		String parameters = params.toString();
    		
    		// dispatch the status event
    		
    		if ( PushNotificationsExtension.context != null )
    		{
    			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters );
    		}
    		
    		// Create the notification
    		
    		if ( intent.hasExtra( "tickerText" ) &&
    			 intent.hasExtra( "contentTitle" ) )
			{
	            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    			
	    		// The icon comes from the extension's resource map while its context is live, and
	    		// otherwise is looked up by name in the app package.
	    		int icon = 0;
	    		if ( PushNotificationsExtension.context != null )
	    		{
	    			icon = PushNotificationsExtension.context.getResourceId( "drawable.icon" );
	    		}
	    		else
	    		{
	    			icon = Resources.getResourceIdByName( context.getPackageName(), "drawable", "icon" );
	    		}
	    		long when = System.currentTimeMillis();
	    		
	    		CharSequence tickerText = intent.getStringExtra( 	"tickerText" );
	    		CharSequence contentTitle = intent.getStringExtra( 	"contentTitle" );
	    		CharSequence contentText = intent.getStringExtra( 	"contentText" );
	    		CharSequence sound	 = intent.getStringExtra( 	"sound" );
	    		CharSequence vibrate = intent.getStringExtra( 	"vibrate" );
	    		
	    		
	    		// create the pending intent
            	
            	// The AppEntry activity lives in the application's own package,
            	// so it is looked up by name at runtime.
            	
            	Intent notificationIntent = new Intent( context, Class.forName( context.getPackageName() + ".AppEntry" ) );
            	// The JSON parameters travel as the intent data, so the activity opened from the
            	// notification receives them.
            	notificationIntent.setData( Uri.parse( parameters ) ); 
            	
            	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    		
	    		Notification notification = new Notification.Builder( context ).setSmallIcon( icon ).setTicker( tickerText ).setWhen( when )
	    				.setContentTitle( contentTitle ).setContentText( contentText ).setContentIntent( contentIntent ).build();
	    		
				// Auto-cancel removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
	            // Sound and vibration are added only for the exact values default and true. Any
	            // other value, or a missing extra, leaves them off.
	            if ( "default".equals( sound ) )
	            {
	            	notification.defaults |= Notification.DEFAULT_SOUND;
	            }
	            
	            if ( "true".equals( vibrate ) )
	            {
	            	notification.defaults |= Notification.DEFAULT_VIBRATE;
	            }

	            // A fixed ID of 1 means each new notification replaces the one already shown.
	            nm.notify(1, notification);
			}		

		}
    	catch ( Exception e )
    	{
    		// Any failure, such as no AppEntry class in the package, is logged and the
    		// notification is skipped. The status event may already have been sent by then.
    		Log.e( TAG, "Error activating application:", e);
    	}
    	
	}
    
}
