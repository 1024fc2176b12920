/*
 * Base for native functions exposed to the script side: subclasses implement invoke, and call
 * turns any thrown exception into a debug log line and a null result.
 */
package com.dalrolio.inapp.pay;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

abstract public class FunctionHelper implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
		try {
			 result = invoke(context, args);	
		} catch (Exception e) {
			Log.d("debug", String.valueOf(e.getMessage()));			
		}
		return result;
	}
	abstract public FREObject invoke(FREContext context, FREObject[] args) throws Exception;
}
