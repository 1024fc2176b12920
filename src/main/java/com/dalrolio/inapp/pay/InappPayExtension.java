/*
 * Entry point of the in-app billing extension: it creates the native context, keeps the newest one
 * in a static field, and lets other classes send status events through it without holding a
 * reference. Events are dropped while no context exists, including after dispose.
 */
package com.dalrolio.inapp.pay;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.dalrolio.inapp.android.util.Purchase;

import org.json.JSONObject;

public class InappPayExtension implements FREExtension {

	private static InappPayContext theContext = null;
	@Override
	public FREContext createContext(String contextType) 
	{
		theContext = new InappPayContext();
		return theContext;
	}

	@Override
	public void dispose() 
	{
		if (theContext != null)
			theContext.dispose();
		theContext = null;
	}

	@Override
	public void initialize() {

	}
	
	public final static void dispatchStatusEventAsync (String strTag, String strMessage) {
		if (null != theContext) {
			theContext.dispatchStatusEventAsync(strTag, strMessage);
		}
	}

	
	public final static void dispatchStatusEventAsync (Purchase thePurchase, String strTag) {
		if (null != thePurchase && null != theContext) {
			try {
				// Purchases reach the script as one PRODUCT_HANDLE event whose message is this
				// JSON, with the tag telling owned, purchase, Subscription and consume events
				// apart.
				JSONObject jsonObj = new JSONObject();				
				jsonObj.put("tag", strTag);
				jsonObj.put("type", thePurchase.getItemType());
				jsonObj.put("info", thePurchase.getOriginalJson());
				jsonObj.put("signature", thePurchase.getSignature());
				String strJson = jsonObj.toString();
				theContext.dispatchStatusEventAsync("PRODUCT_HANDLE", strJson);
			} catch (Exception e1) {
	              e1.printStackTrace();
	        }
		}
	}
	
	
}
