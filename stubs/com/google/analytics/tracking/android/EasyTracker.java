// Stand-in for the old Google Analytics v2 SDK's EasyTracker, which no registry serves: it logs and keeps the activities it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static EasyTracker instance;

	/** "start Name" and "stop Name" of each activity, in order. */
	public final List<String> activities = new ArrayList<String>();

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void setContext(Context context) {
		Log.d("GoogleAnalytics", "EasyTracker context " + context.getPackageName());
	}

	public void activityStart(Activity activity) {
		keep("start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		keep("stop " + activity.getClass().getSimpleName());
	}

	private void keep(String what) {
		Log.d("GoogleAnalytics", "EasyTracker " + what);
		activities.add(what);
	}
}
