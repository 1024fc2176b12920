/*
 * Returns the string stored in the application's manifest meta-data under the key given as the
 * first argument. If the app has no meta-data bundle, the access throws, and like any other
 * failure it is logged and null is returned.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetMetaDataFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			Activity act = context.getActivity();
			ApplicationInfo info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			return FREObject.newObject(info.metaData.getString(args[0].getAsString()));
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
