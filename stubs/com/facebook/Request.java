// Stand-in for the Facebook Android SDK 3's Request: a Graph API request, answered here with what it asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeSet;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Answers the callback later on the main thread: a graph object of the method, path and parameters. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", httpMethod.name()).put("path", graphPath);
					if (parameters != null) {
						for (String key : new TreeSet<String>(parameters.keySet())) {
							json.put(key, parameters.get(key));
						}
					}
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
				callback.onCompleted(new Response(new GraphObject(json)));
			}
		});
	}
}
