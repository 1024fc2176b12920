/*
 * Static helpers for the screens: an OK-only dialog, dp to pixels, a blank-text test, the current
 * time as text and the app's label.
 */
package com.calrolin.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Cutil {

	/** Shows a message whose only button, OK, calls the listener. */
	public static void alert(Context context, String message, OnClickListener listener) {
		// Not cancelable, so only OK closes it; OK's text is the string named user_ok.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(ResourceHelper.getString(context, "user_ok"), listener).show();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 10 dip at density 2.625 is 26.25, plus 0.5
		// gives 26.75, cast to 26.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** True for null or blank text. */
	public static boolean checkNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static String getDateNowStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
