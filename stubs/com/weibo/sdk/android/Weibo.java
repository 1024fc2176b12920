// Stand-in for the Weibo Android SDK's sign-in (a sign-in service that can't be had here): it signs in at once.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class Weibo {
	/** How long a token it hands out lasts, in seconds. */
	static final long LIFETIME = 24 * 3600;

	private static Weibo instance;
	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** Signs the app's user in: the token names the user's uid, then a fresh secret. */
	public void authorize(Context context, WeiboAuthListener listener) {
		long uid = (context.getPackageName() + appKey).hashCode() & 0x7fffffffL;
		Log.d("Weibo", "authorize appKey=" + appKey + " redirect=" + redirectUrl + " uid=" + uid);
		Bundle values = new Bundle();
		values.putString("access_token", uid + "." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(LIFETIME));
		listener.onComplete(values);
	}
}
