/*
 * Event codes passed as the first argument of dispatchStatusEventAsync; the second argument
 * carries the payload, such as a registration ID, sender ID, error ID or JSON string of message
 * extras.
 */
package com.elsarix.extension.pushnotifications.events;

public class PushNotificationsEvents
{
    public static String 	NOTIFICATION_RECEIVED 				= "notification:received";
    public static String 	NOTIFICATION_RECEIVED_FOREGROUND 	= "notification:received:foreground"; // not used
    public static String 	NOTIFICATION_RECEIVED_BACKGROUND 	= "notification:received:background"; // not used
    public static String 	REGISTERING 						= "notification:registering";
    public static String 	REGISTER_SUCCESS 					= "notification:register:success";
    public static String 	REGISTER_FAIL						= "notification:register:fail";
    public static String 	UNREGISTERED 						= "notification:unregister";
    public static String 	ERROR 								= "notification:error"; 
}
