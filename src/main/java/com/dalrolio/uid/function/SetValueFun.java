/*
 * Stores the second argument under the first argument's key in the default shared preferences, the
 * store the get-value function reads. commit writes synchronously before the pair is logged, and
 * null is returned.
 */
package com.dalrolio.uid.function;

import android.preference.PreferenceManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetValueFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			String key = args[0].getAsString();
			String value = args[1].getAsString();
			PreferenceManager.getDefaultSharedPreferences(context.getActivity()).edit().putString(key, value).commit();
			Log.d("debug", "setValue " + key + "=" + value);
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
