/*
 * Plugs the analytics context into the AIR runtime: createContext ignores the context type and
 * returns a new AnalyticsContext on each call.
 */
package com.dalrolio.analytics.ext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AnalyticsExtension implements FREExtension
{

	@Override
	public FREContext createContext(String contextType)
	{
		return new AnalyticsContext();
	}

	@Override
	public void dispose()
	{

	}

	@Override
	public void initialize()
	{
	}

}
