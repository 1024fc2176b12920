/*
 * Reads the string stored under the first argument's key in the app's default shared preferences,
 * the store the set-value function writes; an absent key gives an empty string.
 */
package com.dalrolio.uid.function;

import android.preference.PreferenceManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetValueFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			String key = args[0].getAsString();
			return FREObject.newObject(PreferenceManager.getDefaultSharedPreferences(context.getActivity()).getString(key, ""));
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
