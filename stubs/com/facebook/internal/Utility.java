// Stand-in for the Facebook Android SDK 3's internal Utility: holds the app id the SDK works for.
package com.facebook.internal;

import android.util.Log;

public class Utility {

	private static String applicationId;

	public static void setApplicationId(String id) {
		applicationId = id;
		Log.d("Facebook", "application id " + applicationId);
	}
}
