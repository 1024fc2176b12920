// Stand-in for the AdX ad-tracking SDK's connector (com.AdX.tag), which no registry serves: it logs and keeps what it is given.
package com.AdX.tag;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdXConnect {
	/** What reached AdX, in order: connects, installs and events. */
	public static final List<String> sent = new ArrayList<String>();

	public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
		keep("connect " + update + " " + logLevel);
	}

	/** Reports the app's install; true when it had not been reported before. */
	public static boolean isFirstInstall(Activity activity) {
		String install = "install " + activity.getPackageName();
		boolean first = !sent.contains(install);
		keep(install);
		return first;
	}

	public static void getAdXConnectEventInstance(Context context, String eventType, String amount, String currency) {
		keep("event " + eventType + " " + amount + " " + currency);
	}

	private static void keep(String what) {
		Log.d("AdX", what);
		sent.add(what);
	}
}
