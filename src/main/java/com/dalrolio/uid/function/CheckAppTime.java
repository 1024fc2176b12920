/*
 * Exposes NativeExtension.checkAppBootTime to the AIR side as a function returning null; any
 * exception is logged under the debug tag and swallowed.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.uid.NativeExtension;

public class CheckAppTime implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			NativeExtension.checkAppBootTime();
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
