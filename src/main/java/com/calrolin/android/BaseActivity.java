package com.calrolin.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.Logger;
import com.calrolin.android.utils.ResourceHelper;

/**
 * An activity that finds its views by their ids' names; a subclass builds its views in init().
 */
public abstract class BaseActivity extends Activity {

	protected Activity me;
	protected Logger logger;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		logger = new Logger(this);
		init();
	}

	@Override
	protected void onDestroy() {
		destory();
		super.onDestroy();
	}

	protected abstract void init();

	protected abstract void destory();

	/** The view of the content with the id of this name, or null. */
	public View findViewById(String name) {
		int id = ResourceHelper.getId(this, name, "id");
		return id == 0 ? null : findViewById(id);
	}

	/** The view under parent with the id of this name, or null. */
	public View findViewById(View parent, String name) {
		int id = ResourceHelper.getId(this, name, "id");
		return id == 0 ? null : parent.findViewById(id);
	}

	/** Wraps a view in a padded frame that fills the popup. */
	protected View getViewInContainer(View view) {
		FrameLayout container = new FrameLayout(this);
		int padding = Cutil.dip2px(this, 10);
		container.setPadding(padding, padding, padding, padding);
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return container;
	}

	protected void showProgress() {
		progress = ProgressDialog.show(this, null, "Loading...");
	}

	protected void hideProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}
}
