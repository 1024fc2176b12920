/*
 * Creates the AppFlood context and keeps the newest one in a static field, so status events can be
 * sent without holding a reference.
 */
package com.dalrolio.appflood.ext;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppFloodExtension implements FREExtension 
{
	private static FREContext context = null;
	
	public void initialize() 
	{
	}

	public FREContext createContext(String contextType) 
	{
		context = new AppFloodContext();
		return context;
	}
	
	@Override
	public void dispose() 
	{
	}
	
	/**
	 * Returns false and sends nothing until createContext has run.
	 */
	public static boolean dispatchStatusEventAsync(String strTag,String strMsg)
	{
		boolean bResult = false;
		if(context != null)
		{
			Log.d("debug",strTag+":"+strMsg);
			context.dispatchStatusEventAsync(strTag,strMsg);
			bResult = true;
		}
		return bResult;	
	}	
}
