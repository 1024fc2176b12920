package com.dalrolio.leadbolt.ext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class LeadboltContext extends FREContext
{
	@Override
	public void dispose() 
	{
	}

	/**
	 * No Leadbolt function is named yet; the context only carries the extension's status events.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		return new HashMap<String, FREFunction>();
	}
}
