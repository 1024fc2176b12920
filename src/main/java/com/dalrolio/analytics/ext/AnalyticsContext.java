/*
 * Exposes Google Analytics, AdX and Hasoffer tracking calls to an Adobe AIR app as named native
 * functions that read positional FREObject arguments. getFunctions registers this context as the
 * static Instance, which the install receiver uses for status events, and builds the
 * name-to-handler map. Two static fields carry state between calls: GA_APP_ID, set by
 * setGoogleAnalyticsId and used by getTracker when no default tracker exists, and the Hasoffer
 * tracker, created by initHasoffer and needed by the two Hasoffer action functions. Most Google
 * Analytics handlers resolve the tracker through getTracker on each call and do nothing when it
 * returns null.
 */
package com.dalrolio.analytics.ext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.inapp.pay.FunctionHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsContext extends FREContext
{
	public static final String TAG = "debug";
	// 当前AS接口设置的实例
	public static AnalyticsContext Instance = null;
	/**
	 * Null until setGoogleAnalyticsId runs; setIsAppInForeground checks it before driving
	 * EasyTracker.
	 */
	public static String GA_APP_ID = null;

	/**
	 * Empty, so neither Instance nor the static tracker fields are cleared when the runtime
	 * disposes the context.
	 */
	@Override
	public void dispose()
	{
	}

	// 返回指定上下文的Tracker（如果没有则新建）
	public static Tracker getTracker(Context context)
	{
		// Prefers the default tracker; only when none exists does it ask for one by GA_APP_ID, so
		// before setGoogleAnalyticsId runs that fallback is given null.
		GoogleAnalytics myInstance = GoogleAnalytics.getInstance(context);
		Tracker theTracker = myInstance.getDefaultTracker();

		if (theTracker == null)
		{
			theTracker = myInstance.getTracker(GA_APP_ID);
			Log.d(TAG, "GoogleAnalytics.getTracker by " + GA_APP_ID);
		}
		return theTracker;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Set before the map is built; a context created later replaces it.
		Instance = this;
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// add AdX
		functionMap.put("initAdx", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call init AdX Connect");
				Activity theActivity = context.getActivity();
				// The update flag is passed on as nUpdate == 1, and the first-install report runs
				// only for 0, so 1 gives (true, no report), 0 gives (false, report) and 2 gives
				// (false, no report).
				int nUpdate = passedArgs[0].getAsInt();
				int nLogLevel = passedArgs[1].getAsInt();
				AdXConnect.getAdXConnectInstance(theActivity.getApplicationContext(), nUpdate == 1, nLogLevel);
				Log.d(TAG, "AdXConnect.getAdXConnectInstance finish");

				// 安装上报事件
				if (nUpdate == 0)
				{
					AdXConnect.isFirstInstall(theActivity);
					Log.d(TAG, "AdXConnect.isFirstInstall finish");
				}
				return null;
			}
		});

		// add AdX
		functionMap.put("adxEvent", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call AdX Event");
				Activity theActivity = context.getActivity();
				// All three arguments are required and passed on as strings; amount and currency
				// are not parsed here.
				String strEventType = passedArgs[0].getAsString();
				String strAmount = passedArgs[1].getAsString();
				String strCurrency = passedArgs[2].getAsString();
				AdXConnect.getAdXConnectEventInstance(theActivity.getApplicationContext(), strEventType, strAmount, strCurrency);
				Log.d(TAG, "AdXConnect.getAdXConnectEventInstance finish");
				return null;
			}
		});

		// add Hasoffer
		functionMap.put("initHasoffer", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call initHasoffer");
				Activity theActivity = context.getActivity();
				String advertiserId = passedArgs[0].getAsString();
				String advertiserKey = passedArgs[1].getAsString();
				// Replaces any earlier tracker, so calling this twice calls trackInstall again and
				// later actions go to the new instance.
				theHasofferTracker = new MobileAppTracker(theActivity, advertiserId, advertiserKey);
				theHasofferTracker.trackInstall();
				// getCallingPackage returns null unless the activity was started for a result, so
				// the referrer set here may be null.
				theHasofferTracker.setEventReferrer(theActivity.getCallingPackage());
				Log.d(TAG, "Hasoffer.trackInstall finish");
				return null;
			}
		});

		functionMap.put("hasofferRegistration", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call hasofferRegistration");
				// Depends on initHasoffer having run first; until then the static tracker is null.
				theHasofferTracker.trackAction("registration");
				Log.d(TAG, "Hasoffer.hasofferRegistration finish");
				return null;
			}
		});

		functionMap.put("hasofferTrackAction", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call hasofferTrackAction");
				String strEventType = passedArgs[0].getAsString();
				double revenue = 0;
				String currency = null;
				// Revenue and currency are optional: one argument sends revenue 0 with a null
				// currency, two send the given revenue with a null currency.
				if (passedArgs.length >= 2)
				{
					revenue = passedArgs[1].getAsDouble();
				}

				if (passedArgs.length >= 3)
				{
					currency = passedArgs[2].getAsString();
				}
				theHasofferTracker.trackAction(strEventType, revenue, currency);
				Log.d(TAG, "Hasoffer.hasofferTrackAction finish");
				return null;
			}
		});

		// add GA
		functionMap.put("setGoogleAnalyticsId", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call setGoogleAnalyticsId");

				// init google analytics appid
				GA_APP_ID = passedArgs[0].getAsString();
				Log.d(TAG, "set new GoogleAnalyticsId : " + GA_APP_ID);

				Tracker myTracker = getTracker(context.getActivity());

				// init easytracker
				EasyTracker.getInstance().setContext(context.getActivity());
				Log.d(TAG, "init EasyTracker finish");

				if (myTracker != null)
				{
					// init app name and version
					String appName = passedArgs[1].getAsString();
					String appVersion = passedArgs[2].getAsString();
					Log.d(TAG, "myTracker's AppId is " + myTracker.getAppId());
					myTracker.setAppName(appName);
					Log.d(TAG, "myTracker's appName is " + appName);
					myTracker.setAppVersion(appVersion);
					Log.d(TAG, "myTracker's appVersion is " + appVersion);
				}

				// debug facebook
				SharedPreferences preferences = context.getActivity().getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE);
				long lastPing = preferences.getLong("YOUR_FACEBOOK_APP_IDping", 0);
				String lastResponseJSON = preferences.getString("YOUR_FACEBOOK_APP_IDjson", null);
				if (lastResponseJSON != null && lastResponseJSON.length() > 0)
				{
					Log.d("fb_ping", String.valueOf(lastPing));
					Log.d("fb_json", lastResponseJSON);
				}
				else
				{
					Log.d("fb_json", "data is not exist");
				}

				return null;
			}
		});

		functionMap.put("setIsAppInForeground", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call setIsAppInForeground");
				// Calls made before setGoogleAnalyticsId are ignored, so EasyTracker is never
				// started before it has been given the activity.
				if (GA_APP_ID == null)
				{
					Log.d(TAG, "Not call setGoogleAnalyticsId!!! do nothing at this.");
				}
				else
				{
					Activity theActivity = context.getActivity();
					boolean isForeground = passedArgs[0].getAsBool();

					if (isForeground)
					{
						EasyTracker.getInstance().activityStart(theActivity);
					}
					else
					{
						EasyTracker.getInstance().activityStop(theActivity);
					}
				}
				return null;
			}
		});

		functionMap.put("sendEvent", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call trackEvent");

				// Category, action and label are required; a fourth argument overrides the default
				// value of 1, read as int and widened to long.
				if (passedArgs == null || passedArgs.length < 3)
				{
					Log.d(TAG, "GoogleAnalytics.sendEvent fail: params error");
					return null;
				}
				else
				{
					String strCategory = passedArgs[0].getAsString();
					String strAction = passedArgs[1].getAsString();
					String strLabel = passedArgs[2].getAsString();
					long nValue = 1;
					if (passedArgs.length >= 4)
					{
						nValue = passedArgs[3].getAsInt();
					}

					// An empty category or action skips the send without any log; the label may be
					// empty.
					if (!TextUtils.isEmpty(strCategory) && !TextUtils.isEmpty(strAction))
					{
						Tracker myTracker = getTracker(context.getActivity());
						if (myTracker != null)
						{
							myTracker.sendEvent(strCategory, strAction, strLabel, nValue);
							Log.d(TAG, "GoogleAnalytics.sendEvent:" + strCategory + "," + strAction + "," + strLabel + "," + nValue);
						}
					}
					return null;
				}
			}

		});

		functionMap.put("setCustomDimension", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call setCustomDimension");
				int index = passedArgs[0].getAsInt();
				String value = passedArgs[1].getAsString();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.setCustomDimension(index, value);
					Log.d(TAG, "myTracker.setCustomDimension with: " + index + " , " + value);
				}
				return null;
			}
		});

		functionMap.put("setCustomMetric", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call setCustomMetric");
				int index = passedArgs[0].getAsInt();
				// Read as int and widened, so metric values are limited to the int range even
				// though the tracker takes a long.
				long value = passedArgs[1].getAsInt();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.setCustomMetric(index, value);
					Log.d(TAG, "myTracker.setCustomMetric with: " + index + " , " + value);
				}
				return null;
			}
		});

		functionMap.put("sendException", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call sendException");
				String description = passedArgs[0].getAsString();
				boolean fatal = passedArgs[1].getAsBool();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.sendException(description, fatal);
					Log.d(TAG, "myTracker.sendException with: " + description + " , " + fatal);
				}
				return null;
			}
		});

		functionMap.put("sendSocial", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call sendSocial");
				String network = passedArgs[0].getAsString();
				String action = passedArgs[1].getAsString();
				String target = passedArgs[2].getAsString();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.sendSocial(network, action, target);
					Log.d(TAG, "myTracker.sendSocial with: " + network + " , " + action + " , " + target);
				}
				return null;
			}
		});

		functionMap.put("sendView", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call sendView");
				String appview = passedArgs[0].getAsString();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.sendView(appview);
					Log.d(TAG, "myTracker.sendView with: " + appview);
				}
				return null;
			}
		});

		functionMap.put("sendTiming", new FunctionHelper()
		{
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception
			{
				Log.d(TAG, "call sendTiming");
				String category = passedArgs[0].getAsString();
				// Same int-to-long widening: intervals above 2^31 - 1 milliseconds, about 24.8
				// days, cannot be passed.
				long intervalInMilliseconds = passedArgs[1].getAsInt();
				String name = passedArgs[2].getAsString();
				String label = passedArgs[3].getAsString();
				Tracker myTracker = getTracker(context.getActivity());
				if (myTracker != null)
				{
					myTracker.sendTiming(category, intervalInMilliseconds, name, label);
					Log.d(TAG, "myTracker.sendTiming with: " + category + " , " + intervalInMilliseconds + " , " + name + " , " + label);
				}
				return null;
			}
		});

		return functionMap;
	}

	/**
	 * Shared by every context and handler; only initHasoffer assigns it.
	 */
	private static MobileAppTracker theHasofferTracker = null;
}
