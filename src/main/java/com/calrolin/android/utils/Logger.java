/*
 * Logs errors under one tag; an instance keeps a context so showError can also toast.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {

	private static final String TAG = "debug";
	private Context context;

	public Logger(Context context) {
		this.context = context;
	}

	public static void error(String message) {
		// Prefixing "" turns a null message into the text null.
		Log.e(TAG, "" + message);
	}

	/** Logs the message and shows it to the player. */
	public void showError(String message) {
		error(message);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
