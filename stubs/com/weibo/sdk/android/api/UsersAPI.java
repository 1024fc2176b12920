// Stand-in for the Weibo Android SDK's users API (a social server that can't be had here).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.Map;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void show(long uid, RequestListener listener) {
		request("users/show", listener, () -> FriendshipsAPI.user(uid));
	}
}
