/*
 * Until setMainView is called a tap does nothing; after it, each tap opens that view in a
 * focusable popup anchored under the row.
 */
package com.calrolin.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A tappable row that opens the view given by setMainView in a list below itself.
 */
public class Pulldown extends LinearLayout {

	private PopupWindow popup;

	public Pulldown(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null) {
					// Set on each tap, so the popup matches the row's current width rather than
					// the MATCH_PARENT it was made with.
					popup.setWidth(getWidth());
					popup.showAsDropDown(Pulldown.this);
				}
			}
		});
	}

	public void setMainView(View view) {
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void close() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
