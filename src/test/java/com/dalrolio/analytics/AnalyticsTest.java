/*
 * Loads the analytics extension into an AirHost and calls its functions by name. Each test then
 * compares the calls recorded in static lists on AdXConnect, MobileAppTracker and the Google
 * Analytics tracker with expected strings, along with the host's events and system settings. Each
 * test builds its own host and keeps it in h.
 */
package com.dalrolio.analytics;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.AdX.tag.AdXAppTracker;
import com.AdX.tag.AdXConnect;
import com.dalrolio.ram.AirHost;
import com.google.analytics.tracking.android.*;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	AirHost h;

	AirHost host() throws Exception {
		return h = new AirHost().load("com.dalrolio.analytics.ext.AnalyticsExtension");
	}

	@Test
	public void adx() throws Exception {
		// A first argument of 0 connects with false and reports the install with the package name;
		// 1 connects with true and reports nothing more.
		host().call("initAdx", 0, 1);
		h.call("initAdx", 1, 1);
		h.call("adxEvent", "Sale", "9.99", "USD");
		assertEquals("[connect false 1, install com.dalrolio.ram, connect true 1, event Sale 9.99 USD]", AdXConnect.sent.toString());
	}

	@Test
	public void hasOffers() throws Exception {
		host().call("initHasoffer", "adv1", "key1");
		h.call("hasofferRegistration");
		h.call("hasofferTrackAction", "purchase", 4.99, "USD");
		// Without amount and currency an action records 0.0 and null; init itself logs an install
		// and a null referrer.
		h.call("hasofferTrackAction", "open");
		assertEquals("[new adv1 key1, install, referrer null, action registration, action purchase 4.99 USD, action open 0.0 null]",
				MobileAppTracker.sent.toString());
	}

	@Test
	public void googleAnalytics() throws Exception {
		List<String> seen = EasyTracker.getInstance().activities;
		// Foreground changes reach EasyTracker only after a tracker id is set; then true and false
		// become start and stop.
		host().call("setIsAppInForeground", true);
		assertTrue(seen.isEmpty());
		h.call("setGoogleAnalyticsId", "UA-1-1", "Game", "2.10");
		Tracker t = GoogleAnalytics.getInstance(h.activity).getTracker("UA-1-1");
		assertEquals("Game 2.10", t.appName + " " + t.appVersion);
		// Only two of these four events become hits: a missing value counts as 1, while a missing
		// label or an empty category sends nothing.
		h.call("sendEvent", "ui", "click", "start", 3);
		h.call("sendEvent", "ui", "click", "start");
		h.call("sendEvent", "ui", "click");
		h.call("sendEvent", "", "click", "start");
		// Dimension 1 and metric 2 attach to every later hit but not to the hits already sent.
		h.call("setCustomDimension", 1, "hero");
		h.call("setCustomMetric", 2, 5);
		h.call("sendException", "oops", true);
		h.call("sendSocial", "fb", "like", "page");
		h.call("sendView", "menu");
		h.call("sendTiming", "load", 120, "level", "l1");
		assertEquals("[event ui click start 3 {} {}, event ui click start 1 {} {}, exception oops true {1=hero} {2=5}, "
				+ "social fb like page {1=hero} {2=5}, view menu {1=hero} {2=5}, timing load 120 level l1 {1=hero} {2=5}]", t.hits.toString());
		h.call("setIsAppInForeground", true);
		h.call("setIsAppInForeground", false);
		assertEquals("[start Activity, stop Activity]", seen.toString());
	}

	@Test
	public void installReferrer() throws Exception {
		Context app = host().activity.getApplicationContext();
		String action = "com.android.vending.INSTALL_REFERRER", got = "utm_source=ads&utm_medium=cpc";
		// An intent with another action, passed straight to onReceive, writes no setting, though
		// the three forwarded receivers still log it.
		new MyAnalyticsReceiver().onReceive(app, new Intent("other").putExtra("referrer", "a"));
		app.sendBroadcast(new Intent(action));
		h.settle();
		assertNull(Settings.System.getString(app.getContentResolver(), "AnalyticsRAM"));
		// The referrer is decoded once before being saved under AnalyticsRAM and sent to the host,
		// while the forwarded receivers get it still encoded.
		app.sendBroadcast(new Intent(action).putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dcpc"));
		h.settle();
		assertEquals(got, Settings.System.getString(app.getContentResolver(), "AnalyticsRAM"));
		assertEquals("[onAnalyticsReceive " + got + "]", h.events.toString());
		for (List<String> r : Arrays.asList(AdXAppTracker.received, com.mobileapptracker.Tracker.received, CampaignTrackingReceiver.received)) {
			assertEquals("[other a, " + action + " null, " + action + " utm_source%3Dads%26utm_medium%3Dcpc]", r.toString());
		}
	}
}
