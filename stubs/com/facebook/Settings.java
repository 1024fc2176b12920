// Stand-in for the Facebook Android SDK 3's Settings: publishing the app's install records it in the app's SharedPreferences.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Settings {
	public static void publishInstallAsync(final Context context, final String applicationId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.getSharedPreferences("com.facebook.installs", Context.MODE_PRIVATE).edit()
						.putLong(applicationId, System.currentTimeMillis()).apply();
				Log.d("Facebook", "install published for app " + applicationId);
			}
		});
	}
}
