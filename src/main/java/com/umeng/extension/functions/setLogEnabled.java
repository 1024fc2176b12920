/*
 * Switches the analytics SDK's debug logging on or off from the boolean first argument; a missing
 * or non-boolean argument is logged instead.
 */
package com.umeng.extension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class setLogEnabled implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MobclickAgent.setDebugMode(args[0].getAsBool());
		} catch (Exception e) {
			Log.d("debug", "setLogEnabled: " + e);
		}
		return null;
	}
}
