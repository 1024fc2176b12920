/*
 * Records an analytics event identified only by the first argument, with no label, attributes or
 * value; exceptions are logged and null is returned.
 */
package com.umeng.extension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class eventWithNothing implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MobclickAgent.onEvent(context.getActivity(), args[0].getAsString());
		} catch (Exception e) {
			Log.d("debug", "eventWithNothing: " + e);
		}
		return null;
	}
}
