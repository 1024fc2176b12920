// Stand-in for the Weibo Android SDK's request error (a sign-in service that can't be had here).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
