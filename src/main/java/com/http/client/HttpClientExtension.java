/*
 * Entry point the runtime uses to create the HttpClientContext. It keeps the latest context in a
 * static field so the static Handler can send status events back; while no context exists, those
 * events are dropped.
 */
package com.http.client;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class HttpClientExtension implements FREExtension {

	private static HttpClientContext theContext	= null;
	
	@Override
	public FREContext createContext(String contextType) {
		theContext	= new HttpClientContext();
		return theContext;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}
	
	public static final void dispatchStatusEventAsync(String strTag, String strMessage){
		if(theContext != null) {
			Log.d(HttpClientContext.TAG, strTag + ", " + strMessage);
			theContext.dispatchStatusEventAsync(strTag, strMessage);
		}
	}
	
	public static final Activity getActivity(){
		return (theContext != null ? theContext.getActivity() : null);
	}

}
