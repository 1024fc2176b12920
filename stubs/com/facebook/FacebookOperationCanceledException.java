// Stand-in for the Facebook Android SDK 3's FacebookOperationCanceledException: the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
