// Stand-in for the Facebook Android SDK 3's WebDialog: a plain dialog; the requests dialog sends to the recipients it was given as soon as it shows.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** Set only by tests: the error the next dialog completes with instead (a cancel, a network failure). */
	public static FacebookException nextError;
	private static int requests;

	private final String to;
	private final OnCompleteListener listener;

	private WebDialog(Context context, String title, String message, String to, OnCompleteListener listener) {
		super(context);
		this.to = to;
		this.listener = listener;
		setTitle(title);
		TextView text = new TextView(context);
		text.setText(to == null ? message : message + "\nTo: " + to);
		setContentView(text);
	}

	/** Shows, then completes: with a new request id and the recipients, or with no id when it has none. */
	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				FacebookException error = nextError;
				nextError = null;
				Bundle values = new Bundle();
				if (error == null && to != null) {
					values.putString("request", String.valueOf(++requests));
					values.putString("to", to);
				}
				listener.onComplete(error == null ? values : null, error);
			}
		});
	}

	public static class RequestsDialogBuilder {

		private final Context context;
		private String message;
		private String title;
		private String to;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session) {
			this.context = context;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public void setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
		}

		public WebDialog build() {
			return new WebDialog(context, title, message, to, listener);
		}
	}
}
