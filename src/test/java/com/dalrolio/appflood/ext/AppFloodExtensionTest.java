/*
 * Loads two ad extensions through AirHost. AppFlood's init must log the app id and key under the
 * AppFlood tag. Leadbolt's context exposes no functions, yet its static dispatcher still delivers
 * status events, which the host records as the tag and message joined by a space.
 */
package com.dalrolio.appflood.ext;

import static org.junit.Assert.assertTrue;

import com.dalrolio.leadbolt.ext.LeadboltExtension;
import com.dalrolio.ram.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppFloodExtensionTest {

	@Test
	public void initReachesAppFlood() throws Exception {
		new AirHost().load("com.dalrolio.appflood.ext.AppFloodExtension").call("init", "app1", "key1");
		assertTrue(ShadowLog.getLogsForTag("AppFlood").stream().anyMatch(log -> log.msg.contains("appId=app1 key=key1")));
	}

	@Test
	public void leadboltEventsReachTheHost() throws Exception {
		AirHost host = new AirHost().load("com.dalrolio.leadbolt.ext.LeadboltExtension");
		assertTrue(host.functions.isEmpty());
		LeadboltExtension.dispatchStatusEventAsync("AD", "SHOWN");
		assertTrue(host.events.contains("AD SHOWN"));
	}
}
