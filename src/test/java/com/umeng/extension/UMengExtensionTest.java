/*
 * Drives the UMeng extension through AirHost as the AIR runtime would, calling its functions by
 * name, and checks what reaches the analytics SDK. The Agent shadow records event calls, while
 * start and crash settings are read back from the SDK's own config. Each test loads a new host,
 * and the default exception handler is restored after each one.
 */
package com.umeng.extension;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalrolio.ram.AirHost;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UMengExtensionTest.Agent.class)
public class UMengExtensionTest {

	/** Records the events that reach the SDK; its other calls run for real. */
	@Implements(MobclickAgent.class)
	public static class Agent {
		static List<String> events = new ArrayList<String>();

		@Implementation
		protected static void onEvent(Context c, String id) {
			events.add(id);
		}

		@Implementation
		protected static void onEvent(Context c, String id, String label) {
			events.add(id + " " + label);
		}

		@Implementation
		protected static void onEventValue(Context c, String id, Map<String, String> map, int value) {
			events.add(id + " " + map + " " + value);
		}
	}

	/** The SDK's crash catcher takes the default handler: the next tests get the app's back. */
	final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(appHandler);
	}

	AirHost host() throws Exception {
		// Each test gets a new host: a new activity, a newly initialized extension and its
		// context.
		return new AirHost().load(UMengExtension.class.getName());
	}

	@Test
	public void start() throws Exception {
		AirHost host = host();
		host.call("setLogEnabled", true);
		// The arguments arrive as args[0..2]: app key, report policy 0 and channel.
		host.call("startWithAppKeyAndReportPolicyAndChannelId", "53c3key", 0, "google");
		assertTrue(u.aly.bl.a);
		assertEquals("53c3key", AnalyticsConfig.getAppkey(host.activity));
		assertEquals("google", AnalyticsConfig.getChannel(host.activity));
	}

	@Test
	public void events() throws Exception {
		AirHost host = host();
		host.call("event", "level_up");
		host.call("eventWithLabel", "level_up", "world1");
		host.call("eventWithAccumulation", "coins", 50);
		host.call("eventWithLabelAndAccumulation", "coins", "shop", 20);
		// With its label missing, the call still returns null and records nothing, since the
		// expected list below has no "x" entry.
		assertNull(host.call("eventWithLabel", "x"));
		// Accumulation calls reach onEventValue: without a label the map prints as null ("coins
		// null 50"); with one, the label goes in the map ("coins {label=shop} 20").
		assertEquals("[level_up, level_up world1, coins null 50, coins {label=shop} 20]", Agent.events.toString());
	}

	@Test
	public void crashReport() throws Exception {
		host().call("setCrashReportEnabled", false);
		// The false setting must stay after the start, since startWithAppKey passes
		// CATCH_EXCEPTION into its config.
		assertFalse(AnalyticsConfig.CATCH_EXCEPTION);
	}
}
