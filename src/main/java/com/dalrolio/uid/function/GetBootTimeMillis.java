/*
 * Returns milliseconds since device boot from SystemClock.elapsedRealtime, which keeps counting
 * through deep sleep and ignores wall-clock changes; a failure is logged and yields null.
 */
package com.dalrolio.uid.function;

import android.os.SystemClock;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetBootTimeMillis implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			long ret = SystemClock.elapsedRealtime();
			return FREObject.newObject(ret);
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
