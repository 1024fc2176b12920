/*
 * Records a valued analytics event: the id is the first argument, the second becomes an attribute,
 * and the integer third argument is the value.
 */
package com.umeng.extension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class eventWithLabelAndAccumulation implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// onEventValue takes an attribute map rather than a label string, so the label goes
			// into a fresh map under the key label.
			Map<String, String> label = new HashMap<String, String>();
			label.put("label", args[1].getAsString());
			MobclickAgent.onEventValue(context.getActivity(), args[0].getAsString(), label, args[2].getAsInt());
		} catch (Exception e) {
			Log.d("debug", "eventWithLabelAndAccumulation: " + e);
		}
		return null;
	}
}
