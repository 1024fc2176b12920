/*
 * Drives the Facebook extension through AirHost, which converts the arguments, calls a function by
 * name and then runs the main looper until no more events arrive. Each assertion then reads the
 * status events, stored as "code level" strings in the order they arrived. host(boolean) loads a
 * fresh extension and signs out first, because the static session outlives a test. It then signs
 * in if asked and clears the events, so each test sees only its own. The tests cover install
 * publishing, sign-in state, Graph requests and the outcomes of the request dialog.
 */
package com.dalrolio.facebook.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.dalrolio.ram.AirHost;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookExtensionTest {

	/**
	 * Set by host(boolean) and used directly by the tests after that first call.
	 */
	AirHost host;

	/** The extension on a new host, signed out (the session outlives a test), then signed in if asked. */
	AirHost host(boolean signIn) throws Exception {
		host = new AirHost().load("com.dalrolio.facebook.ext.FacebookExtension");
		host.call("logout");
		if (signIn) {
			host.call("login");
		}
		// Drops the LOGOUT and LOGIN events of the setup calls, so the lists asserted later start
		// empty.
		host.events.clear();
		return host;
	}

	@Test
	public void initAppIdPublishesTheInstall() throws Exception {
		host(false).call("initAppId", "123456");
		// Only the key's presence in the "com.facebook.installs" preferences is checked, not its
		// value.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.installs", 0).contains("123456"));
	}

	@Test
	public void signsInAndOut() throws Exception {
		assertFalse(host(false).call("isLogined").getAsBool());
		host.call("login");
		// The first login launched one activity, which AirHost's settle ran and which had already
		// finished.
		Activity login = host.launched.get(0).get();
		assertTrue(login instanceof TranslucentActivity && login.isFinishing());
		assertTrue(host.call("isLogined").getAsBool());
		// A second login while signed in still emits LOGIN SUCCESS but launches nothing, as the
		// size of 1 confirms.
		host.call("login");
		host.call("logout");
		assertEquals(1, host.launched.size());
		assertEquals("[LOGIN SUCCESS, LOGIN SUCCESS, LOGOUT SUCCESS]", host.events.toString());
		assertFalse(host.call("isLogined").getAsBool());
		// A session that is made but not yet opened signs in as well.
		Constructor<Session> made = Session.class.getDeclaredConstructor(Context.class);
		made.setAccessible(true);
		Field active = Session.class.getDeclaredField("active");
		active.setAccessible(true);
		// Sets the static active session to one built with the private Context constructor, so it
		// exists but is not opened. The finished activity serves only as its Context.
		active.set(null, made.newInstance(login));
		host.events.clear();
		host.call("login");
		assertEquals("[LOGIN SUCCESS]", host.events.toString());
	}

	@Test
	public void getsProfileAndFriends() throws Exception {
		host(false).call("getMyselfAsync");
		host.call("getFriendsAsync", 0, 25);
		// Without a session, both requests fail with the same error event.
		assertEquals("[ERROR (session == null), ERROR (session == null)]", host.events.toString());
		host(true).call("getMyselfAsync");
		host.call("getFriendsAsync", 0, 25);
		// Extra parameters come as two parallel arrays, names then values, and are merged beside
		// limit and offset.
		host.call("getFriendsAsync", 25, 25, new Object[] {"fields"}, new Object[] {"name"});
		String friends = "FRIENDS {\"method\":\"GET\",\"path\":\"me\\/friends\",";
		// GETFRIENDS START appears once, before the first page only. The offset and limit follow
		// the call's first and second arguments.
		assertEquals("[ME {\"method\":\"GET\",\"path\":\"me\"}, GETFRIENDS START, " + friends + "\"limit\":25,\"offset\":0}, "
				+ friends + "\"fields\":\"name\",\"limit\":25,\"offset\":25}]", host.events.toString());
	}

	@Test
	public void sendsRequests() throws Exception {
		host(true).call("sendRequests", "Join me", "Invite", "1001");
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		// The dialog shows the title, then the message, then the recipients.
		assertEquals("Invite Join me\nTo: 1001", shadowOf(dialog.getWindow().getDecorView()).innerText());
		// A call with only a message yields a cancelled event, the same as a dialog closed with a
		// cancel error.
		host.call("sendRequests", "Join me");
		// nextError makes the next dialog end with that exception: a cancel exception gives
		// "Request cancelled" and a plain FacebookException gives "Network Error".
		WebDialog.nextError = new FacebookOperationCanceledException("closed");
		host.call("sendRequests", "Join me", "", "1001");
		WebDialog.nextError = new FacebookException("offline");
		host.call("sendRequests", "Join me", "", "1001");
		assertEquals("[REQUEST SUCCESS, REQUEST Request cancelled, REQUEST Request cancelled, REQUEST Network Error]",
				host.events.toString());
	}
}
