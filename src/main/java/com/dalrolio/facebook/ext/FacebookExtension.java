/*
 * Creates the Facebook context and keeps the newest one statically, so callbacks anywhere can send
 * status events to the runtime.
 */
package com.dalrolio.facebook.ext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FacebookExtension implements FREExtension 
{
	private static FacebookContext theContext = null;
	
	public void initialize() 
	{
	}

	public FREContext createContext(String contextType) 
	{
		theContext = new FacebookContext();
		return theContext;
	}
	
	@Override
	public void dispose() 
	{
	}
	
	/**
	 * Drops the event silently when no context has been created.
	 */
	public static final void dispatchStatusEventAsync(String strTag,String strMessage)
	{
		if(theContext != null)
		{	
			theContext.dispatchStatusEventAsync(strTag, strMessage);
		}
	}	
}
