/*
 * Serves as the extension entry point. createContext builds the shared NativeContext, records the
 * wall clock and the time elapsed since boot, and takes a first drift reading. checkAppBootTime
 * compares how far each clock has advanced since those marks. The first reading sets a tolerance,
 * and later calls raise a BOOTCHECK FAIL event when the wall clock runs ahead by more than ten
 * times that tolerance, then restart the measurement. The static helpers send events and resource
 * lookups through the most recently created context.
 */
package com.dalrolio.uid;

import android.os.SystemClock;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.Locale;

public class NativeExtension implements FREExtension {
	private static NativeContext _theNativeContext = null;
	private static long appBootTime = 0;
	private static long sysBootTime = 0;
	private static long diffTime = 0;
	@Override
	public FREContext createContext(String contextType) {
		// Each call replaces the previous context, so later events and resource lookups go to the
		// newest one.
		_theNativeContext = new NativeContext();
		appBootTime = System.currentTimeMillis();
		sysBootTime = SystemClock.elapsedRealtime();
		checkAppBootTime();
		return _theNativeContext;	
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

	public static int getResource(String name) {
		    // Throws NullPointerException if createContext has not run yet.
		    return _theNativeContext.getResourceId(name);
	}

	// Compares wall-clock time against elapsed realtime to detect clock manipulation
	public final static void checkAppBootTime(){
		
		long myAppBootTime = System.currentTimeMillis() - appBootTime;
		long theSysBootTime = SystemClock.elapsedRealtime() - sysBootTime;
		// Zero means no baseline has been set yet. Example: if the wall clock advanced 1003 ms and
		// realtime advanced 1000 ms, the gap is 3 and is raised to 10. A later call then fails
		// once the wall clock leads by more than 100 ms.
		if(diffTime == 0){
			diffTime = theSysBootTime - myAppBootTime;
			if(diffTime < 0) 
				diffTime = -diffTime;
			// A gap of exactly zero stays zero, so the next call takes the baseline again.
			if(diffTime > 0 && diffTime < 10) 
				diffTime = 10;			
			Log.d("debug", "diffTime:" + diffTime);
		}
		else{
			// Only a wall clock running ahead triggers the failure. A wall clock moved backwards
			// gives a negative difference and passes.
			if(myAppBootTime - theSysBootTime > (diffTime * 10)){
				// Resetting both marks and diffTime restarts the check, so the next call sets a
				// fresh baseline instead of failing again.
				appBootTime = System.currentTimeMillis();
				sysBootTime = SystemClock.elapsedRealtime();
				String info = String.format(Locale.ENGLISH, "App chack fail at AppBoot[%d],  SysBoot[%d],  diff[%d]", myAppBootTime, theSysBootTime, diffTime);
				diffTime = 0;
				Log.d("debug", info);
				dispatchStatusEventAsync("BOOTCHECK","FAIL");
			}
		}
	}
	
	public final static void dispatchStatusEventAsync(String strTag, String strMessage){
		if(_theNativeContext != null)
			_theNativeContext.dispatchStatusEventAsync(strTag, strMessage);
	}
}
