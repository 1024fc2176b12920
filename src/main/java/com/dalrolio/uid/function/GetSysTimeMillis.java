/*
 * Returns wall-clock milliseconds since the Unix epoch, so the value jumps when the device clock
 * is changed, unlike the boot-time function.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetSysTimeMillis implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			long ret = System.currentTimeMillis();
			return FREObject.newObject(ret);
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
