package com.calrolin.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A popup over the whole screen. Its builder opens it, then hands the listener the popup's context
 * to build the view that show() puts in it.
 */
public class PopuView {

	private static Dialog current;

	public interface OnInitFinishiListener {
		void finish(Context context);
	}

	public static class Builder {

		private Context context;
		private Dialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/** Opens the popup; the listener is called once it shows, after this returns. */
		public Builder create(final OnInitFinishiListener listener) {
			dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface d) {
					listener.finish(dialog.getContext());
				}
			});
			current = dialog;
			dialog.show();
			return this;
		}

		public void show(View view) {
			dialog.setContentView(view);
		}
	}

	/** Closes the popup opened last. */
	public static void dismiss() {
		if (current != null) {
			current.dismiss();
			current = null;
		}
	}
}
