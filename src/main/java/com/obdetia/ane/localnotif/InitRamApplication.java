package com.obdetia.ane.localnotif;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;

/**
 * Initialization of Parse.
 * Manage the exceptions of the application
 */
public class InitRamApplication extends Application
{
	/**
	 * Static, so it survives across Application instances in one process; it turns true only after
	 * every setup step below succeeds.
	 */
	private static boolean isAppRun = false;

	/** The default handler that was in place before RAMExceptionHandler. */
	private static Thread.UncaughtExceptionHandler defaultHandler = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		if (!isAppRun)
		{
			try
			{
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;

				// A missing meta-data bundle throws here and lands in the catch, leaving the flag
				// false.
				String strAppId = metaData.getString("PARSE_ID"),
						 strAppKey = metaData.getString("PARSE_KEY");

				Log.d("debug", strAppId);
				Parse.initialize(this, strAppId, strAppKey);

				ParseUser.enableAutomaticUser();
				ParseACL defaultACL = new ParseACL();
				ParseACL.setDefaultACL(defaultACL, true);
				// Replaces the process-wide default handler, and only after Parse setup succeeded.
				defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(RAMExceptionHandler);
				isAppRun = true;
			}
			catch (Exception ex)
			{
				Log.e("debug", "Error initialize Parse sdk.", ex);
			}
		}
	}

	/**
	 * Handler for uncaught exception
	 */
	public static final Thread.UncaughtExceptionHandler RAMExceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		// Logs the message, then passes the exception on to the handler that was in place before.
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			if (ex == null)
				Log.d("debug", "Handler Uncaught Exception");
			else
				Log.d("debug", "Handler Uncaught Exception:" + ex.getMessage());
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, ex);
		}
	};
}
