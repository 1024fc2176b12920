/*
 * Ends the app by finishing the host activity and then killing the current process; an exception
 * along the way is logged and null returned.
 */
package com.dalrolio.uid.function;

import android.os.Process;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ExitGame implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			context.getActivity().finish();
			Process.killProcess(Process.myPid());
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
