package com.umeng.extension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class startWithAppKey implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// args[1] is the report policy: this SDK sends by its own policy and has none to set.
			// The crash setting made before the start is kept (the SDK's default config would turn it on).
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context.getActivity(),
					args[0].getAsString(), args[2].getAsString(), MobclickAgent.EScenarioType.E_UM_NORMAL,
					AnalyticsConfig.CATCH_EXCEPTION));
			// The session starts when the activity resumes, and the AIR activity has resumed already.
			MobclickAgent.onResume(context.getActivity());
		} catch (Exception e) {
			Log.d("debug", "startWithAppKey: " + e);
		}
		return null;
	}
}
