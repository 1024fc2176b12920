/*
 * Computes the CRC32 of a packaged asset named by the first argument, reading it in 1024-byte
 * chunks, and returns the checksum as a number. Any failure, such as a missing asset, prints the
 * stack trace and returns null.
 */
package com.dalrolio.uid.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.InputStream;
import java.util.zip.CRC32;

public class CheckCRC implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try	{
			String filePath = args[0].getAsString() ;
			InputStream is = context.getActivity().getAssets().open(filePath);
			CRC32 calc = new CRC32();
			byte[] buf = new byte[1024];
			  
			int read = 0;
			while((read = is.read(buf)) != -1) {
				calc.update(buf, 0, read);
			}
			  
			is.close();
			// Holds the unsigned 32-bit checksum in a long, in the range 0 to 4294967295.
			long ret = calc.getValue();
			  
			Log.d("debug", filePath + ", CRC=" + ret);
			return FREObject.newObject(ret);
		}catch( Exception e )	{
			e.printStackTrace();
		}
		return null;
	}
}
