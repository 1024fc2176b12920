/*
 * Each lookup passes a name and type to getIdentifier in the app's own package; the other methods
 * read the resource behind that id.
 */
package com.calrolin.android.utils;

import android.content.Context;

/**
 * Finds the app's resources by name, so the screen needs no R class of its own.
 */
public class ResourceHelper {

	public static int getId(Context context, String name, String type) {
		// Yields 0 when no resource of that name and type exists, which callers such as
		// TicketManager.getStatus test for.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static String getString(Context context, String name) {
		// An id of 0 makes the lookup throw Resources.NotFoundException, so the name must exist.
		return context.getString(getStringId(context, name));
	}

	public static CharSequence getText(Context context, String name) {
		return context.getText(getStringId(context, name));
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}
}
