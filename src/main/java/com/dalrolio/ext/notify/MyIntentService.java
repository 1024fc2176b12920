/*
 * Handles intents on the IntentService worker thread. An intent whose "msg" extra is "downloadAPK"
 * flags UpdateHelper to cancel, removes the download notification and exits the app. Any other
 * intent, including one with no extras, starts the BattleAlert activity unless the app's process
 * is already in the foreground.
 */
package com.dalrolio.ext.notify;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ext.UpdateHelper;
import com.dalrolio.ram.BattleAlert;

import java.util.List;

public class MyIntentService extends IntentService {

    public MyIntentService() {
        // The string passed to super names the service's worker thread.
        super("com.dalrolio.ext.notify.MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("debug", "MyIntentService.onHandleIntent start");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String msg = bundle.getString("msg");
            if (msg != null && msg.equals("downloadAPK")){
            	UpdateHelper.cancelUpdate = true;
                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes only a notification posted under this same id.
                mNotificationManager.cancel(20140403);
                UpdateHelper.cancelUpdate = true;
                DeviceHelper.exitApp();
                return;
            }
        }

        Context context = getApplicationContext();
        //判断app是否在前台
        boolean isAppAlive = isAppInForeground(context);
        //如果app不在前台，在这里启动app
        if (!isAppAlive) {
            Log.d("debug", "start MainActivity");
            Intent newIntent = new Intent();
            newIntent.setClassName(context, BattleAlert.class.getName());
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }

    }

    /**
     * Returns true only when a running process whose name equals the package name exactly has
     * IMPORTANCE_FOREGROUND. A process named with a suffix such as ":remote" does not match, and a
     * null process list yields false.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    Log.d("debug", "is App In Foreground," + packageName);
                    return true;
                }
            }
        }
        Log.d("debug", "is App Not In Foreground," + packageName);
        return false;
    }
}
