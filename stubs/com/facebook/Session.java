// Stand-in for the Facebook Android SDK 3's Session: signing in opens it at once; its token cache is the app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private final SharedPreferences cache;
	private boolean opened;
	private boolean closed;

	private Session(Context context) {
		cache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
	}

	public static Session getActiveSession() {
		return active;
	}

	/** Opens the session signed in before, while its sign-in is cached; null when none is. */
	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (!session.cache.contains("signedIn")) {
			return null;
		}
		session.opened = true;
		return active = session;
	}

	/** Signs in at once (there is no login screen here), caches the sign-in and reports OPENED. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		session.cache.edit().putLong("signedIn", System.currentTimeMillis()).apply();
		session.opened = true;
		active = session;
		callback.call(session, SessionState.OPENED, null);
		return session;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		cache.edit().remove("signedIn").apply();
		opened = false;
		closed = true;
	}

	/** No login screen runs here, so no result is pending: the session stays as it is. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return opened;
	}
}
