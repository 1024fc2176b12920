/*
 * Fans one incoming broadcast out to three attribution SDK receivers, each in its own try block so
 * that a failure in one does not stop the others, and then handles install-referrer broadcasts
 * itself. For such a broadcast it URL-decodes the "referrer" extra, keeps it in a static field and
 * writes it to system settings under "AnalyticsRAM". Finally it forwards the stored value to the
 * live AnalyticsContext as an "onAnalyticsReceive" status event.
 */
package com.dalrolio.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.dalrolio.analytics.ext.AnalyticsContext;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

import java.net.URLDecoder;

public class MyAnalyticsReceiver extends BroadcastReceiver
{
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
	private static final String TAG = "debug";
	
	/**
	 * Static, so it outlives a single onReceive call within the process; nothing clears it, so a
	 * later broadcast that carries no referrer still dispatches the last decoded value.
	 */
	private static String currentAdReferrer = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{	
		// Pass the intent to the Google Analytics campaign tracking receiver.
		try
		{	
			CampaignTrackingReceiver googleReceiver = new CampaignTrackingReceiver();
			googleReceiver.onReceive(context, intent);
			Log.d(TAG,"GoogleAnalytics.onReceive finish");
		}
		catch (Exception e)
		{
			Log.d(TAG,String.valueOf(e.getMessage()));
		}
		
		// Hasoffer
		try
		{
			Tracker HasofferTracker = new Tracker();
			HasofferTracker.onReceive(context, intent);
			Log.d(TAG,"HasofferTracker.onReceive finish");
		}
		catch (Exception e)
		{
			Log.d(TAG,String.valueOf(e.getMessage()));
		}
		
		// AdX
		try
		{
			AdXAppTracker AdXTracker = new AdXAppTracker();
			AdXTracker.onReceive(context, intent);
			Log.d(TAG,"AdXTracker.onReceive finish");
		}
		catch (Exception e)
		{
			Log.d(TAG,String.valueOf(e.getMessage()));
		}
		
		try
		{
			final String strAction = intent.getAction();
			// Any other action, or a missing or empty extra, returns from the whole method, which
			// also skips the dispatch below and the final log line.
			if (!INSTALL_ACTION.equals(strAction))
			{
				return;
			}
			String referrer = intent.getStringExtra("referrer");
			if(referrer == null || referrer.length() <= 0){
				return;
			}
			
			Log.d(TAG,"getStringExtra=" + referrer);
			
			try
			{
				// Decoding turns, for example, "utm_source%3Dx" into "utm_source=x"; a malformed
				// escape throws, and the method then returns without storing anything.
				referrer = URLDecoder.decode(referrer, "utf-8");
			}
			catch (Exception ex)
			{
				Log.d(TAG,String.valueOf(ex.getMessage()));
				return;
			}
			
			Log.d(TAG,"decode referrer=" + referrer);
			if(referrer == null || referrer.length() <= 0){
				return;
			}
			
			// Assigned before the settings write, so if that write throws (for example without the
			// needed permission) the outer catch logs it and the dispatch below still sends the
			// value.
			currentAdReferrer = referrer;
			//此数值会存储到系统中，可随时读取
			android.provider.Settings.System.putString(context.getContentResolver(), "AnalyticsRAM", currentAdReferrer);
		}
		catch (Exception e)
		{
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		
		//在广播结束之前发送状态事件给AnalyticsContext
		try
		{
			//如果本次启动包含运营数据，则发送此事件
			if(currentAdReferrer != null){
				// Instance is set only once the runtime has fetched this context's functions;
				// before that the event is dropped and only logged.
				if(AnalyticsContext.Instance != null){
					AnalyticsContext.Instance.dispatchStatusEventAsync("onAnalyticsReceive", currentAdReferrer);
				}
				else{
					Log.d(TAG, "AnalyticsContext is null");
				}
				Log.d(TAG, "App install by " + currentAdReferrer);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		
		Log.d(TAG,"MyAnalyticsReceiver.onReceive finish");
	}
}
