// Stand-in for the AdX ad-tracking SDK's install-referrer receiver, which no registry serves: it logs and keeps what it is given.
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdXAppTracker extends BroadcastReceiver {
	/** Each broadcast received, as "action referrer". */
	public static final List<String> received = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String what = intent.getAction() + " " + intent.getStringExtra("referrer");
		Log.d("AdX", "received " + what);
		received.add(what);
	}
}
