// Stand-in for the activity that AIR's packager writes into the app: the runtime's host window.
// FREContext.getActivity() answers it, and a tap on a push notification opens it.
package air.be.anb.homeanywheremobile;

import android.app.Activity;

public class AppEntry extends Activity {
}
