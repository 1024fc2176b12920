// Stand-in for the Facebook Android SDK 3's SessionState: the states a session reports.
package com.facebook;

public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED
}
