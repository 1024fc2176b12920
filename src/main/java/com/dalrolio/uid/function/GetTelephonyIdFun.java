/*
 * Returns the device identifier reported by the telephony service of the host activity. Any
 * exception, such as the SecurityException thrown without phone-state permission, is logged and
 * null is returned.
 */
package com.dalrolio.uid.function;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetTelephonyIdFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			TelephonyManager tm = (TelephonyManager)context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			return FREObject.newObject(tm.getDeviceId());
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
