/*
 * Exposes one native function, "init", which reads an app ID and a key from its first two
 * arguments and passes them with the host activity to AppFlood.initialize. Fetching the function
 * map also records this context in a static field.
 */
package com.dalrolio.appflood.ext;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.appflood.AppFlood;
import com.dalrolio.inapp.pay.FunctionHelper;

import java.util.HashMap;
import java.util.Map;

public class AppFloodContext extends FREContext
{
	public static AppFloodContext theInstance = null;
	public AppFloodContext()
	{	
	}
	
	@Override
	public void dispose() 
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Set here, so the static reference exists only once the runtime has asked this context
		// for its functions.
		AppFloodContext.theInstance = this;
		Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();
		functionMap.put("init", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception
			{
				Log.d("debug","advertiser.init AppFlood");
				// Initialize your app
				Activity theActivity = context.getActivity();
				String sAppID = args[0].getAsString();
				String sKey = args[1].getAsString();
		        AppFlood.initialize(theActivity,sAppID,sKey,0);
		        Log.d("debug","AppFlood init with: "+sAppID);
		        return null;
			}
		});	
		return functionMap;
	}
}
