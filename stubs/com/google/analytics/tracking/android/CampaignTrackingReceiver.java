// Stand-in for the old Google Analytics v2 SDK's campaign receiver (com.google.analytics.tracking.android), which no registry serves: it logs and keeps what it is given.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	/** Each broadcast received, as "action referrer". */
	public static final List<String> received = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String what = intent.getAction() + " " + intent.getStringExtra("referrer");
		Log.d("GoogleAnalytics", "received " + what);
		received.add(what);
	}
}
