/*
 * Receives GCM callbacks for the app and turns them into status events on
 * PushNotificationsExtension.context, skipping each dispatch when no context exists. Registration
 * and unregistration update PushNotificationsContext.registrationID, which the register function
 * and the retry receiver read. Incoming messages become a JSON string of their extras, are
 * dispatched as NOTIFICATION_RECEIVED, and are shown as a system notification when they carry a
 * ticker text and title. A SERVICE_NOT_AVAILABLE error schedules an alarm that broadcasts
 * ACTION_RETRY after the current backoff, doubling the backoff each time.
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

public class GCMIntentService
	extends GCMBaseIntentService
{
	public static final String TAG = PushNotificationsExtension.ID + "::GCMIntentService";

	

	public GCMIntentService() {
		// Uses the sender ID stored when the service object is built; it is the empty string until
		// the register function has set it.
		super( PushNotificationsContext.senderID );
	}



	/**
	 * Stores the new ID so a later register call reports REGISTER_SUCCESS directly instead of
	 * registering again.
	 */
	@Override
	protected void onRegistered( Context context, String registrationId ) {
		Log.i( TAG, "Device registered: regId = " + registrationId );

		PushNotificationsContext.registrationID = registrationId;
		if ( PushNotificationsExtension.context != null ) {
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTER_SUCCESS, registrationId );
		}

	}



	/**
	 * Clearing the ID makes the retry receiver and the register function treat the device as
	 * unregistered.
	 */
	@Override
	protected void onUnregistered( Context context, String registrationId ) {
		Log.i( TAG, "Device unregistered" );

		PushNotificationsContext.registrationID = "";
		if ( PushNotificationsExtension.context != null ) {
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.UNREGISTERED, registrationId );
		}
	}

	

	/**
	 * All message handling, including errors, happens in processMessage, which never throws.
	 */
	@Override
	protected void onMessage( Context context, Intent intent ) {
		Log.i( TAG, "Received message" );

		processMessage( context, intent );
	}



	/**
	 * Only logged; the count of deleted messages is not passed to ActionScript.
	 */
	@Override
	protected void onDeletedMessages( Context context, int total ) {
		Log.i( TAG, "Received deleted messages notification" );
	}


	/**
	 * Unrecoverable errors are forwarded as ERROR with the GCM error ID as payload.
	 */
	@Override
	public void onError( Context context, String errorId ) {
		Log.i( TAG, "Received error: " + errorId );

		if ( PushNotificationsExtension.context != null ) {
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId );
		}
	}



	/**
	 * Every recoverable error is forwarded as ERROR first, including SERVICE_NOT_AVAILABLE, which
	 * also gets a retry.
	 */
	@Override
	protected boolean onRecoverableError( Context context, String errorId ) {
		Log.i( TAG, "Received recoverable error: " + errorId );

		if ( PushNotificationsExtension.context != null ) {
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId );
		}

		// "SERVICE_NOT_AVAILABLE" is handled here by scheduling our own retry
		// with an exponential backoff time.
		//
		if ( errorId != null )
		{
			// Example: with backoffTimeMs at 1000 the alarm fires 1000 ms from now and the field
			// becomes 2000, then 4000 on the next failure; with no context nothing is scheduled
			// and the backoff is unchanged.
			if ( "SERVICE_NOT_AVAILABLE".equals( errorId ) ) {

				// Register Retry BroadcastReceiver only when it is needed.
				if ( PushNotificationsExtension.context != null )
				{
					((PushNotificationsContext)( PushNotificationsExtension.context ))
						.initialiseRetryReceiver();

					// Schedule a re-register option
					long backoff = SystemClock.elapsedRealtime() + PushNotificationsContext.backoffTimeMs;

					// The receiver's filter matches this action; the token extra lets it reject
					// ACTION_RETRY broadcasts that were not built here.
					Intent retryIntent = new Intent( PushNotificationsContext.ACTION_RETRY );
					retryIntent.putExtra( "token", PushNotificationsContext.TOKEN );

					// Intents compare without their extras, so later calls return the same
					// PendingIntent and AlarmManager.set replaces any pending retry alarm rather
					// than adding a second one.
					PendingIntent retryPIntent = PendingIntent.getBroadcast( context, 0, retryIntent, 0 );

					AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
					// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the
					// retry runs on the next wake-up if the time has passed.
					am.set( AlarmManager.ELAPSED_REALTIME, backoff, retryPIntent );

					// Next retry should wait longer.
					PushNotificationsContext.backoffTimeMs *= 2;
				}
			}
			else {
				Log.i( TAG, "Received error: " + errorId );
			}
			
		}

		// Never let the GCM library retry by itself
		return false;
	}



	/**
	 * Collects the message extras as JSON, dispatches them to the extension
	 * and shows an Android notification when a ticker text and title are given.
	 */
	private void processMessage( Context context, Intent intent )
	{
		// Errors anywhere below, such as a message with no extras, are caught at the end and only
		// logged.
		Log.i( TAG, "processMessage()" );
		try
		{
			//
			// Extract the payload from the message
			//
			Set<String> keys = intent.getExtras().keySet();
			// Non-string extras give null from getStringExtra, and JSONObject.put with a null
			// value drops the key, so only string extras reach the JSON.
			JSONObject json = new JSONObject();

			for ( String key : keys ) {
				json.put( key, intent.getStringExtra( key ) );
			}
			
			// For example, extras tickerText "Hi" and contentTitle "News" give a string like
			// {"tickerText":"Hi","contentTitle":"News"}.
			String parameters = json.toString();

			//
			// Dispatch the notification event
			//
			if ( PushNotificationsExtension.context != null )
			{
				PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters );
			}


			//------------------------------------------------
			//
			// Generate an android notification
			//
			//------------------------------------------------

			if ( intent.hasExtra( "tickerText" ) && intent.hasExtra( "contentTitle" ) )
			{
				//
				// Set mobile notification
				//
				NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

				// With a live context the icon comes from the runtime's resource lookup; otherwise
				// the Resources utility looks it up by package name, type "drawable" and name
				// "icon".
				int icon;
				if ( PushNotificationsExtension.context != null )
				{
					icon = PushNotificationsExtension.context.getResourceId( "drawable.icon" );
				}
				else
				{
					icon = Resources.getResourceIdByName( context.getPackageName(), "drawable", "icon" );
				}

				long when = System.currentTimeMillis();

				String tickerText = intent.getStringExtra( "tickerText" );
				String contentTitle = intent.getStringExtra( "contentTitle" );
				String contentText = intent.getStringExtra( "contentText" );
				String sound = intent.getStringExtra( "sound" );
				String vibrate = intent.getStringExtra( "vibrate" );

				// The activity class is the package name plus ".AppEntry"; if it cannot be found,
				// ClassNotFoundException skips the notification, though the event above was
				// already dispatched.
				Intent notificationIntent = new Intent( context, Class.forName( context.getPackageName() + ".AppEntry" ) );
				// The JSON payload rides along as the intent's data URI so the launched activity
				// can read the message.
				notificationIntent.setData( Uri.parse( parameters ) );

				PendingIntent contentIntent = PendingIntent.getActivity( context, 0, notificationIntent, 0 );

				Notification notification = new Notification( icon, tickerText, when );
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo( context, contentTitle, contentText, contentIntent );

				// Only the exact values "default" and "true" turn these on; a missing extra is
				// null and leaves the defaults unchanged.
				if ( "default".equals( sound ) ) {
					notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
				}
				if ( "true".equals( vibrate ) ) {
					notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
				}

				// The fixed ID 1 makes each new notification replace the one shown before.
				notificationManager.notify( 1, notification ); 
			}

		}
		catch (Exception e)
		{
			Log.e( TAG, "Error activating application:", e );
		}
	}




}
