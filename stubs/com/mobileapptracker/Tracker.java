// Stand-in for the HasOffers (MobileAppTracker) SDK's install-referrer receiver, which no registry serves: it logs and keeps what it is given.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker extends BroadcastReceiver {
	/** Each broadcast received, as "action referrer". */
	public static final List<String> received = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String what = intent.getAction() + " " + intent.getStringExtra("referrer");
		Log.d("MobileAppTracker", "received " + what);
		received.add(what);
	}
}
