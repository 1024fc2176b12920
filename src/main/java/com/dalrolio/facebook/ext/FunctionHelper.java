/*
 * Wraps each native function so any exception from invoke is logged and the call returns null
 * instead of reaching the runtime.
 */
package com.dalrolio.facebook.ext;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class FunctionHelper implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject re = null;
		try
		{
			re =  invoke(context,args);
		}catch(Exception e)
		{
			Log.d("debug",String.valueOf(e.getMessage()));
		}
		return re;
	}
	public abstract FREObject invoke(FREContext context,FREObject[] args) throws Exception;	
}
