/*
 * Reports as a boolean whether the Wi-Fi radio is switched on, which says nothing about an active
 * connection; the manager comes from the application context, and errors are logged with null
 * returned.
 */
package com.dalrolio.uid.function;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsWifiEnabledFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			WifiManager wm = (WifiManager)context.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return FREObject.newObject(wm.isWifiEnabled());
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
