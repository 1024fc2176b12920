/*
 * Exposes a fixed table of named native functions to the calling runtime and releases a shared
 * service binding when the context is disposed. getFunctions builds a new HashMap on each call and
 * maps each name the runtime calls by to a new handler instance. Any handler state that must
 * outlive one lookup therefore has to live in static fields. The static conn field is the only
 * state kept here, and dispose acts only when it is non-null.
 */
package com.dalrolio.uid;

import android.content.ServiceConnection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalrolio.uid.function.CheckAppTime;
import com.dalrolio.uid.function.CheckCRC;
import com.dalrolio.uid.function.CreateShortCutFun;
import com.dalrolio.uid.function.ExitGame;
import com.dalrolio.uid.function.GenerateUUIDFun;
import com.dalrolio.uid.function.GetBootTimeMillis;
import com.dalrolio.uid.function.GetMetaDataFun;
import com.dalrolio.uid.function.GetSignCodeFun;
import com.dalrolio.uid.function.GetSysTimeMillis;
import com.dalrolio.uid.function.GetTelephonyIdFun;
import com.dalrolio.uid.function.GetValueFun;
import com.dalrolio.uid.function.GetWifiIdFun;
import com.dalrolio.uid.function.IsWifiEnabledFun;
import com.dalrolio.uid.function.KillOtherAppFun;
import com.dalrolio.uid.function.SetValueFun;
import com.dalrolio.uid.function.ShowAlertDialogFun;
import com.dalrolio.uid.function.ShowWebDialog;
import com.dalrolio.uid.function.UpdateGame;
import com.dalrolio.uid.function.WriteLogFun;

import java.util.HashMap;
import java.util.Map;

public class NativeContext extends FREContext {
	/**
	 * Static, so it is shared by every context. dispose unbinds it through the application context
	 * and then clears it, so a second dispose does nothing.
	 */
	public static ServiceConnection conn = null;
	
	
	@Override
	public void dispose() {
		if(conn != null)
		{
			getActivity().getApplicationContext().unbindService(conn);
			conn = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The keys are the names callers use to invoke each function. Renaming a key breaks every
		// caller that still uses the old name.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>(); 
		map.put("generateUUID", new GenerateUUIDFun());
		map.put("setValue", new SetValueFun());
		map.put("getValue", new GetValueFun());
		map.put("getTelephonyId", new GetTelephonyIdFun());
		map.put("isWifiEnabled", new IsWifiEnabledFun());
		map.put("getWifiId", new GetWifiIdFun());
		map.put("getSignCode", new GetSignCodeFun());
		map.put("createShortCut", new CreateShortCutFun());
		map.put("writeLog", new WriteLogFun());
		map.put("killOtherApp", new KillOtherAppFun());
		map.put("showAlertDialog", new ShowAlertDialogFun());
		map.put("getMetaData", new GetMetaDataFun());
		map.put("getBootTimeMillis", new GetBootTimeMillis());
		map.put("getSysTimeMillis", new GetSysTimeMillis());
		map.put("checkAppTime", new CheckAppTime());
		map.put("showWebDialog", new ShowWebDialog());
		map.put("exitGame", new ExitGame());
		map.put("updateGame", new UpdateGame());
		map.put("checkCRC", new CheckCRC());
		return map;
	}
}
