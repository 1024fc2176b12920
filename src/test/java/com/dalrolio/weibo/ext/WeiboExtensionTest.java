/*
 * Tests the Weibo extension through AirHost. Before each test, load() clears the static client and
 * token in WeiboContext, so no sign-in carries over. json() uses AirHost.await, which returns the
 * first matching event in the list, not the newest, and parses the text after the code and its
 * space.
 */
package com.dalrolio.weibo.ext;

import static org.junit.Assert.*;

import com.dalrolio.ram.AirHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboExtensionTest {
	AirHost host;

	@Before
	public void load() throws Exception {
		WeiboContext.mWeibo = null;
		WeiboContext.accessToken = null;
		host = new AirHost().load("com.dalrolio.weibo.ext.WeiboExtension");
	}

	JSONObject json(String code) throws Exception {
		// await returns null on timeout, and substring then throws.
		return new JSONObject(host.await(code).substring(code.length() + 1));
	}

	String call(String name, Object... args) throws Exception {
		// String.valueOf turns a null result into "null", so the sign-in checks compare against
		// "true" rather than expecting "false".
		return String.valueOf(host.call(name, args));
	}

	@Test
	public void signIn() throws Exception {
		call("login");
		// Before init, login emits nothing.
		assertTrue(host.events.isEmpty());
		call("init", "2045436852");
		assertNotEquals("true", call("isLogined"));
		call("login");
		assertEquals("[LOGIN SUCCESS]", host.events.toString());
		// The token kept in memory matches the one read back from storage.
		assertEquals(WeiboContext.accessToken.getToken(), WeiboExtension.readAccessToken().getToken());
		assertEquals("true", call("isLogined"));
		call("logout");
		assertTrue(host.events.contains("LOGOUT SUCCESS"));
		assertFalse(WeiboExtension.readAccessToken().isSessionValid());
		assertNotEquals("true", call("isLogined"));
		call("getMyselfAsync");
		// After logout, the profile request emits exactly "ME ERROR".
		assertEquals("ME ERROR", host.await("ME"));
	}

	@Test
	public void reading() throws Exception {
		call("init", "2045436852");
		call("login");
		call("getMyselfAsync");
		long me = json("ME").getLong("id");
		call("getFriendsAsync", 20, 0);
		JSONObject friends = json("FRIENDS");
		assertEquals(20, friends.getJSONArray("users").length());
		// The first argument is the count and the second is the cursor, which comes back in the
		// event.
		assertEquals(0, friends.getInt("cursor"));
		call("getFriendsIdAsync", 50, 10);
		JSONObject ids = json("FRIENDSID");
		assertEquals(50, ids.getJSONArray("ids").length());
		assertEquals(10, ids.getInt("cursor"));
		call("getRelationship", "1750270991");
		JSONObject relation = json("RELATION");
		assertEquals(me, relation.getJSONObject("source").getLong("id"));
		assertEquals(1750270991L, relation.getJSONObject("target").getLong("id"));
		// A non-numeric user id produces no event.
		int seen = host.events.size();
		call("getRelationship", "weibo");
		assertEquals(seen, host.events.size());
	}

	@Test
	public void posting() throws Exception {
		call("init", "2045436852");
		call("login");
		call("sendRequests", "hello weibo");
		assertEquals("REQUEST SUCCESS", host.await("REQUEST"));
	}
}
