// Stand-in for the Facebook Android SDK 3's FacebookException: an SDK call that failed.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
