/*
 * Handles the ACTION_RETRY alarm set by GCMIntentService after SERVICE_NOT_AVAILABLE. onReceive
 * drops intents whose "token" extra differs from PushNotificationsContext.TOKEN. It then calls
 * GCMRegistrar unregister or register, depending on PushNotificationsContext.registrationID. Both
 * calls use the application context of PushNotificationsExtension.context and the stored sender
 * ID.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.google.android.gcm.GCMRegistrar;

public class GCMRetryBroadcastReceiver
	extends BroadcastReceiver
{

	public static String TAG = PushNotificationsExtension.ID + "::GCMRetryBroadcaseReceiver";
	


	@Override
	public void onReceive( Context context, Intent intent )
	{
		Log.i( TAG, "onReceive()" );

		if ( intent.getAction().equals( PushNotificationsContext.ACTION_RETRY ) )
		{
			// A missing extra gives null, which never equals TOKEN, so such intents are ignored
			// too.
			if ( !PushNotificationsContext.TOKEN.equals( intent.getStringExtra( "token" ) ) )
			{
				Log.i( TAG, "Ignoring retry intent without matching token" );
				return;
			}
			// The branch depends on registrationID, which onRegistered sets and onUnregistered
			// clears.
			if ( PushNotificationsContext.registrationID != "" )
			{
				// Already registered, so unregister.
				GCMRegistrar.unregister( PushNotificationsExtension.context.getActivity().getApplicationContext() );
			}
			else
			{
				// Re-register ourselves.
				GCMRegistrar.register( PushNotificationsExtension.context.getActivity().getApplicationContext(), PushNotificationsContext.senderID );
			}
		}
	}
}
