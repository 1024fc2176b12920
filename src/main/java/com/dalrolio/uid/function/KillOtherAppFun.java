/*
 * Walks the running app processes and asks the activity manager to kill the background processes
 * of each matching non-system package, logging each kill. A failure on one entry, such as a
 * process name that is not an installed package, skips only that entry. A failure outside the loop
 * is logged. The call always returns null.
 */
package com.dalrolio.uid.function;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class KillOtherAppFun implements FREFunction {
	public FREObject call( FREContext context, FREObject[] args ){
		try{
			int sdkVersion = Build.VERSION.SDK_INT;
			Context mContext = context.getActivity();
			final ActivityManager am = (ActivityManager)mContext.getSystemService ( Context.ACTIVITY_SERVICE ); 
			List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();
			int nSize = procs.size();
			for(int i = 0; i < nSize; i++){
				try{
					String pkgName = procs.get(i).processName;
					int importance = procs.get(i).importance;
					// The process name is used as the package name, so a process whose name
					// differs from its package throws here and is skipped by the inner catch.
					ApplicationInfo appInfo=mContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
					// Larger importance numbers mean lower priority, so this test matches
					// foreground processes and everything ranked below them. FLAG_SYSTEM excludes
					// system apps, and the FROYO check limits the kill call to API level 8 and
					// above.
					if(importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
						&& (appInfo.flags & ApplicationInfo.FLAG_SYSTEM)  == 0
						&& sdkVersion >= Build.VERSION_CODES.FROYO){
						am.killBackgroundProcesses(pkgName);
						Log.d("debug", "kill : " + pkgName + " , " + importance);
					}
				}
				catch( Exception e){
				}
			}
		}
		catch( Exception e ){
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
