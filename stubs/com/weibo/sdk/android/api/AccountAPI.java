// Stand-in for the Weibo Android SDK's account API (a social server that can't be had here).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.Map;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void getUid(RequestListener listener) {
		request("account/get_uid", listener, () -> Map.<String, Object>of("uid", uid()));
	}

	public void endSession(RequestListener listener) {
		request("account/end_session", listener, () -> Map.<String, Object>of("id", uid()));
	}
}
