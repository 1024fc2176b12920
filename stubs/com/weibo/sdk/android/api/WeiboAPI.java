// Stand-in for the Weibo Android SDK's base of the server APIs (a social server that can't be had here).
package com.weibo.sdk.android.api;

import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.util.Map;
import java.util.function.Supplier;

/** Answers each request at once, on the caller's thread, with JSON built from what was asked. */
public abstract class WeiboAPI {
	protected final Oauth2AccessToken token;

	protected WeiboAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** The signed-in user's uid: the token starts with it. */
	protected long uid() {
		return Long.parseLong(token.getToken().substring(0, token.getToken().indexOf('.')));
	}

	protected void request(String name, RequestListener listener, Supplier<Map<String, Object>> answer) {
		if (token == null || !token.isSessionValid()) {
			Log.d("WeiboAPI", name + ": no valid token");
			listener.onError(new WeiboException(name + ": no valid access token"));
			return;
		}
		String json = new JSONObject(answer.get()).toString();
		Log.d("WeiboAPI", name + " -> " + json);
		listener.onComplete(json);
	}
}
