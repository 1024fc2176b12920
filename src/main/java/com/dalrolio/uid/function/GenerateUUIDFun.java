/*
 * Returns a fresh random (version 4) UUID string to the AIR side; if wrapping it in an FREObject
 * fails, the error is logged and null returned.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.UUID;

public class GenerateUUIDFun implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			return FREObject.newObject(UUID.randomUUID().toString());
		}catch( Exception e )	{
			Log.d("debug", "Exception caught: " + e);
		}
		return null;
	}
}
