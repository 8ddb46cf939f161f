package com.elsarix.extension.pushnotifications.util;

import android.util.Log;

import com.elsarix.extension.pushnotifications.PushNotificationsExtension;

public class Resources
{
    public static String TAG = PushNotificationsExtension.ID + "::Resources";



    /**
     * Reads a resource id by name from the app's R class, <packageName>.R$<className>; 0 when
     * there is no such resource.
     */
    public static int getResourceIdByName( String packageName, String className, String name )
    {
        try
        {
            // getInt(null) works because R fields are static. For example, ("com.app", "drawable",
            // "icon") reads com.app.R$drawable.icon.
            return Class.forName( packageName + ".R$" + className ).getField( name ).getInt( null );
        }
        catch (Exception e)
        {
            Log.e( TAG, "No resource " + className + "." + name + " in " + packageName, e );
            // Android never assigns 0 as a resource id, so callers can test for it.
            return 0;
        }
    }

}
