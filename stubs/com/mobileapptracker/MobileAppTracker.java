// Stand-in for the HasOffers (MobileAppTracker) ad-tracking SDK, which no registry serves: it logs and keeps what it is given.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
	/** What reached HasOffers from every tracker, in order. */
	public static final List<String> sent = new ArrayList<String>();

	private final String advertiserId;

	public MobileAppTracker(Context context, String advertiserId, String advertiserKey) {
		this.advertiserId = advertiserId;
		Log.d("MobileAppTracker", "for " + context.getPackageName());
		keep("new " + advertiserId + " " + advertiserKey);
	}

	public void trackInstall() {
		keep("install");
	}

	public void setEventReferrer(String referrer) {
		keep("referrer " + referrer);
	}

	public void trackAction(String eventName) {
		keep("action " + eventName);
	}

	public void trackAction(String eventName, double revenue, String currency) {
		keep("action " + eventName + " " + revenue + " " + currency);
	}

	private void keep(String what) {
		Log.d("MobileAppTracker", advertiserId + ": " + what);
		sent.add(what);
	}
}
