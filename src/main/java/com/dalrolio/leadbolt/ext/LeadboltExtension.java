/*
 * Creates the native context and keeps the newest one in a static field, so the static dispatch
 * method can forward status events; events sent before any context exists are dropped.
 */
package com.dalrolio.leadbolt.ext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class LeadboltExtension implements FREExtension {

	private static LeadboltContext theContext = null;
	@Override
	public FREContext createContext(String contextType) 
	{
		theContext = new LeadboltContext();
		return theContext;
	}

	@Override
	public void dispose() 
	{
	}

	@Override
	public void initialize() 
	{		
	}
	
	public final static void dispatchStatusEventAsync (String strTag, String strMessage) {
		if (null != theContext) {
			theContext.dispatchStatusEventAsync(strTag, strMessage);
		}
	}
}
