/*
 * Records an analytics event whose id is the first argument and whose value is the integer second
 * argument, with no attribute map; errors are logged under the function's own name.
 */
package com.umeng.extension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class eventWithAccumulation implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MobclickAgent.onEventValue(context.getActivity(), args[0].getAsString(), null, args[1].getAsInt());
		} catch (Exception e) {
			Log.d("debug", "eventWithAccumulation: " + e);
		}
		return null;
	}
}
