/*
 * Creates the extension's context and keeps it in a static field, so static helpers can send
 * status events and store a Weibo OAuth token. Each createContext call replaces the stored
 * context. The token helpers reach the preferences through that context's activity, so they need
 * createContext to have run first.
 */
package com.dalrolio.weibo.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboExtension implements FREExtension 
{
	private static WeiboContext theContext = null;
	
	public void initialize() 
	{
	}

	public FREContext createContext(String contextType) 
	{
		theContext = new WeiboContext();
		return theContext;
	}
	
	@Override
	public void dispose() 
	{
	}
	
	public static final void dispatchStatusEventAsync(String strTag,String strMessage)
	{
		// Events sent before any context exists are dropped without notice.
		if(theContext != null)
		{	
			theContext.dispatchStatusEventAsync(strTag, strMessage);
		}
	}
	
	/**
	 * The signed-in token is kept in the app's preferences, on the context's activity.
	 */
	private static SharedPreferences getPreferences()
	{
		return theContext.getActivity().getSharedPreferences("weibo", Context.MODE_PRIVATE);
	}
	
	public static void keepAccessToken(Oauth2AccessToken token)
	{
		// Stores the token string and its expiry under the keys that readAccessToken reads and
		// clearAccessToken removes.
		getPreferences().edit().putString("token", token.getToken()).putLong("expiresTime", token.getExpiresTime()).commit();
	}
	
	public static Oauth2AccessToken readAccessToken()
	{
		SharedPreferences pref = getPreferences();
		// With nothing stored, this gives an empty token and expiry 0; the expiry passed to the
		// constructor is overwritten on the next line by the stored value.
		Oauth2AccessToken token = new Oauth2AccessToken(pref.getString("token", ""), "0");
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
	
	public static void clearAccessToken()
	{
		getPreferences().edit().remove("token").remove("expiresTime").commit();
	}
}
