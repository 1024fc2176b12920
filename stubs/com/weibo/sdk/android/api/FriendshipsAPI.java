// Stand-in for the Weibo Android SDK's friendships API (a social server that can't be had here).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A user's friends here are the users numbered after it: a page holds count of them from cursor. */
public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	static Map<String, Object> user(long uid) {
		return Map.of("id", uid, "idstr", String.valueOf(uid), "screen_name", "user" + uid);
	}

	private static Map<String, Object> page(String key, List<Object> items, int cursor) {
		return Map.of(key, items, "cursor", cursor, "next_cursor", cursor + items.size());
	}

	/** Users have no statuses here, so every answer is already trimmed. */
	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		request("friendships/friends", listener, () -> {
			List<Object> users = new ArrayList<Object>();
			for (int i = 1; i <= count; i++) {
				users.add(user(uid + cursor + i));
			}
			return page("users", users, cursor);
		});
	}

	public void friendsIds(long uid, int count, int cursor, RequestListener listener) {
		request("friendships/friends/ids", listener, () -> {
			List<Object> ids = new ArrayList<Object>();
			for (int i = 1; i <= count; i++) {
				ids.add(uid + cursor + i);
			}
			return page("ids", ids, cursor);
		});
	}

	public void show(long sourceUid, long targetUid, RequestListener listener) {
		request("friendships/show", listener, () -> Map.<String, Object>of("source", user(sourceUid), "target", user(targetUid)));
	}
}
