// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * An extension's context. The host (the AIR runtime) attaches the app's activity and hears the
 * status events that the context dispatches.
 */
public abstract class FREContext {

	/** What the host does with a status event. */
	public interface StatusListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private static Activity activity;
	private static StatusListener listener;

	/** Called by the host: the activity that every context runs on, and who hears their events. */
	public static void attach(Activity hostActivity, StatusListener statusListener) {
		activity = hostActivity;
		listener = statusListener;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The app's resource id for "type.name", e.g. "layout.activity_layer"; 0 when there is none. */
	public int getResourceId(String resourceName) {
		int dot = resourceName.indexOf('.');
		return activity.getResources().getIdentifier(resourceName.substring(dot + 1),
				resourceName.substring(0, dot), activity.getPackageName());
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			listener.onStatusEvent(this, code, level);
		}
	}
}
