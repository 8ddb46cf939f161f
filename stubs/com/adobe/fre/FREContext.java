// Stand-in for the Adobe AIR runtime's Java API: an extension context. The runtime gives it the
// app's activity and delivers its status events to ActionScript; here the host (a test or the
// example) gives the activity with setActivity and reads the events back with getStatusEvents.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	private Activity activity;

	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Records the event immediately here, whereas AIR queues it for ActionScript.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] { code, level });
	}

	/** Each dispatched event as { code, level }, oldest first. */
	public List<String[]> getStatusEvents() {
		return statusEvents;
	}

	/** Resolves "type.name", e.g. "drawable.icon", in the activity's own package. */
	public int getResourceId(String resourceString) {
		String[] typeAndName = resourceString.split("\\.", 2);
		return activity.getResources().getIdentifier(typeAndName[1], typeAndName[0], activity.getPackageName());
	}
}
