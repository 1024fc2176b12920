// Stand-in for the Weibo Android SDK's statuses API (a social server that can't be had here).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** Posts a status; lat and lon, when not empty, are where it was posted from. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		request("statuses/update", listener, () -> {
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("id", System.currentTimeMillis());
			status.put("text", content);
			status.put("user", FriendshipsAPI.user(uid()));
			if (!lat.isEmpty() && !lon.isEmpty()) {
				status.put("geo", Map.of("coordinates", List.of(lat, lon)));
			}
			return status;
		});
	}
}
