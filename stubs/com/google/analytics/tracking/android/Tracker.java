// Stand-in for the old Google Analytics v2 SDK's tracker, which no registry serves: it logs and keeps the hits it sends.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	/** The hits sent, in order: the hit's type and values, then the custom dimensions and metrics. */
	public final List<String> hits = new ArrayList<String>();
	public String appName;
	public String appVersion;

	private final String appId;
	private final Map<Integer, String> dimensions = new TreeMap<Integer, String>();
	private final Map<Integer, Long> metrics = new TreeMap<Integer, Long>();

	Tracker(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCustomDimension(int index, String value) {
		dimensions.put(index, value);
	}

	public void setCustomMetric(int index, long value) {
		metrics.put(index, value);
	}

	public void sendEvent(String category, String action, String label, long value) {
		send("event " + category + " " + action + " " + label + " " + value);
	}

	public void sendException(String description, boolean fatal) {
		send("exception " + description + " " + fatal);
	}

	public void sendSocial(String network, String action, String target) {
		send("social " + network + " " + action + " " + target);
	}

	public void sendView(String appScreen) {
		send("view " + appScreen);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		send("timing " + category + " " + intervalInMilliseconds + " " + name + " " + label);
	}

	private void send(String hit) {
		hit += " " + dimensions + " " + metrics;
		Log.d("GoogleAnalytics", appId + " " + appName + " " + appVersion + ": " + hit);
		hits.add(hit);
	}
}
