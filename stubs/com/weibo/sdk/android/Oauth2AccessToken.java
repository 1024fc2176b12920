// Stand-in for the Weibo Android SDK's OAuth 2 access token (a sign-in service that can't be had here).
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	/** expiresIn: the token's lifetime from now, in seconds. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
