// Stand-in for the old Google Analytics v2 SDK (com.google.analytics.tracking.android), which no registry serves: it makes and keeps trackers.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	/** The first tracker made; null until then. */
	private Tracker defaultTracker;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
			Log.d("GoogleAnalytics", "instance for " + context.getPackageName());
		}
		return instance;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}

	/** The tracker of this tracking id, made on the first request. */
	public Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
			if (defaultTracker == null) {
				defaultTracker = tracker;
			}
		}
		return tracker;
	}
}
