/*
 * Asks the launcher for a home-screen shortcut by broadcasting an install-shortcut intent that
 * carries the app's label, an icon resource and a launch intent; any failure is logged and the
 * function returns null.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.uid.NativeExtension;

public class CreateShortCutFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			Activity act = context.getActivity();
			Intent launch = new Intent(Intent.ACTION_MAIN);
			// Targets the running activity's own class, so the shortcut reopens whichever activity
			// hosts the extension, marked as a launcher entry point.
			launch.setClassName(act, act.getClass().getName());
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getApplicationInfo().loadLabel(act.getPackageManager()).toString());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act, NativeExtension.getResource("drawable.icon")));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			act.sendBroadcast(shortcut);
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
