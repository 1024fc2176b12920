/*
 * Returns, as a number, the hashCode of the first signing signature in the app's own package info;
 * an empty signatures array or any lookup failure is logged and yields null.
 */
package com.dalrolio.uid.function;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetSignCodeFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			Activity act = context.getActivity();
			PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
			return FREObject.newObject(info.signatures[0].hashCode());
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
