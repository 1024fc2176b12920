/*
 * Tests the in-app billing extension through AirHost, against the billing service that
 * AirHost.load binds. The static sell and hold calls change whether a purchase goes through or an
 * item is owned. host() loads the extension and calls initIAB, whose setup emits one event for
 * in-app items and one for subscriptions, so event counts here start at 2. last() parses the
 * newest PRODUCT_HANDLE event, whose JSON carries tag, type, signature and info, where info is the
 * purchase JSON as a string.
 */
package com.dalrolio.inapp.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.dalrolio.ram.AirHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InappPayTest {

	AirHost host() throws Exception {
		AirHost host = new AirHost().load("com.dalrolio.inapp.pay.InappPayExtension");
		host.call("initIAB");
		return host;
	}

	/**
	 * Fails with the event text as its message if the newest event is of another kind. The 15 is
	 * the length of "PRODUCT_HANDLE ".
	 */
	JSONObject last(AirHost host) throws Exception {
		String event = host.events.get(host.events.size() - 1);
		assertTrue(event, event.startsWith("PRODUCT_HANDLE "));
		return new JSONObject(event.substring(15));
	}

	@Test
	public void setupAndDispose() throws Exception {
		AirHost host = host();
		// Setup success is reported separately for in-app items and subscriptions, in this order.
		assertEquals(Arrays.asList("PURCHASE_ENABLED Yes", "PURCHASE_SUB_ENABLED Yes"), host.events);
		host.context.dispose();
		// dispose unbinds the one service connection that initIAB made.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// a device without the billing service
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.BIND);
		assertEquals(Arrays.asList("PURCHASE_DISABLED Yes", "PURCHASE_SUB_DISABLED Yes"), host().events);
	}

	@Test
	public void buy() throws Exception {
		AirHost host = host();
		// unpaid: the buy is cancelled, no event
		assertEquals(0, host.call("doPurchase", "gem_100", "player7").getAsInt());
		Activity activity = host.launched.get(0).get();
		assertTrue(activity instanceof TranslucentActivity && activity.isFinishing());
		// Still only the two setup events.
		assertEquals(2, host.events.size());
		// a result whose signature is empty fails Security.verifyPurchase
		((TranslucentActivity) activity).onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\"}").putExtra("INAPP_DATA_SIGNATURE", ""));
		assertEquals(2, host.events.size());
		// Once an id is sold, each purchase emits a PRODUCT_HANDLE event for it.
		InAppBillingService.sell("gem_100");
		InAppBillingService.sell("vip_month");
		host.call("doPurchase", "gem_100", "player7");
		JSONObject event = last(host);
		assertEquals("purchase", event.get("tag"));
		assertEquals("inapp", event.get("type"));
		assertFalse(event.getString("signature").isEmpty());
		JSONObject info = new JSONObject(event.getString("info"));
		assertEquals("gem_100", info.get("productId"));
		// The developer payload is the second doPurchase argument, sent back inside info.
		assertEquals("player7", info.get("developerPayload"));
		host.call("doPurchase", "vip_month", "player8");
		event = last(host);
		// The second product comes back tagged as a subscription, with its own payload.
		assertEquals("Subscription", event.get("tag"));
		assertEquals("subs", event.get("type"));
		assertEquals("player8", new JSONObject(event.getString("info")).get("developerPayload"));
	}

	@Test
	public void ownedAndConsumed() throws Exception {
		AirHost host = host();
		// With nothing held, the query adds no event.
		host.call("queryInventory");
		assertEquals(2, host.events.size());
		// Makes gem_100 an owned in-app item, so the next query reports it once.
		InAppBillingService.hold("inapp", "gem_100");
		host.call("queryInventory");
		JSONObject owned = last(host);
		assertEquals(3, host.events.size());
		assertEquals("owned", owned.get("tag"));
		assertEquals("gem_100", new JSONObject(owned.getString("info")).get("productId"));
		// consumed by its token: no event, no longer owned
		host.call("doConsume", "inapp", owned.get("info"), owned.get("signature"), true);
		host.call("queryInventory");
		assertEquals(3, host.events.size());
		// the service can't consume it again: an event only with the retry flag
		host.call("doConsume", "inapp", owned.get("info"), owned.get("signature"), false);
		assertEquals(3, host.events.size());
		host.call("doConsume", "inapp", owned.get("info"), owned.get("signature"), true);
		// The consume event carries the same info string as the owned event.
		assertEquals("consume", last(host).get("tag"));
		assertEquals(owned.get("info"), last(host).get("info"));
	}
}
