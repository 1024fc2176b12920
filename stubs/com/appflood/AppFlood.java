// Stand-in for the AppFlood ad SDK, an ad service that can't be had here: it logs what it is given.
package com.appflood;

import android.app.Activity;
import android.util.Log;

public class AppFlood {
	public static void initialize(Activity activity, String appId, String key, int adType) {
		Log.d("AppFlood", "initialize " + activity.getClass().getName() + " appId=" + appId + " key=" + key + " adType=" + adType);
	}
}
