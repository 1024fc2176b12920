/*
 * Native context of the in-app billing extension, registering four script-callable functions that
 * share one billing helper in mHelper. initIAB must run first, since it creates the helper the
 * other functions rely on. Results reach the script as asynchronous status events through
 * InappPayExtension rather than as return values. doPurchase hands the purchase to
 * TranslucentActivity, which reaches this context through the static Instance field.
 */
package com.dalrolio.inapp.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.inapp.android.util.IabHelper;
import com.dalrolio.inapp.android.util.IabResult;
import com.dalrolio.inapp.android.util.Inventory;
import com.dalrolio.inapp.android.util.Purchase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InappPayContext extends FREContext {

	public static final String TAG = "InappPay";
	/**
	 * Set when the function map is built; TranslucentActivity reads it to reach mHelper, so the
	 * map must be requested before a purchase starts.
	 */
	public static InappPayContext Instance = null;
	public IabHelper mHelper =  null;
	
	@Override
	public void dispose() {
	    Log.d(TAG, "Destroying helper.");
	    if (mHelper != null) mHelper.dispose();
	    mHelper = null;
		 		
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Instance =this;
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("initIAB", new FunctionHelper() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception {
				Log.d(TAG,"call initIAB");
				mHelper = new IabHelper(context.getActivity());
			    // Any argument at all turns on debug logging; its value is never read.
			    if (args != null && args.length > 0) mHelper.enableDebugLogging(true);
			    Log.d(TAG, "Starting setup.");
			    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			        public void onIabSetupFinished(IabResult result) {
			            Log.d(TAG, "Setup finished.");

			            if (result.isSuccess()) {
			            	InappPayExtension.dispatchStatusEventAsync("PURCHASE_ENABLED", "Yes");
			            } else {
			            	InappPayExtension.dispatchStatusEventAsync("PURCHASE_DISABLED", "Yes");
			            }
			         	
			            // Subscription support is reported even when setup failed, so each
			            // finished setup sends two events: one for purchases and one for
			            // subscriptions.
			            if (mHelper.subscriptionsSupported()) { 
			            	InappPayExtension.dispatchStatusEventAsync("PURCHASE_SUB_ENABLED", "Yes");
			            } else { 
			            	InappPayExtension.dispatchStatusEventAsync("PURCHASE_SUB_DISABLED", "Yes");
			            }
			        }
			    });
			    return null;
			}
		});
		functionMap.put("doPurchase", new FunctionHelper() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception {
				Log.d(TAG,"call doPurchase");
				Activity theActivity = context.getActivity();
				// Expects the product id and extra data as the first two arguments; fewer
				// arguments throw, and FunctionHelper turns that into a null result.
				String strProductId = args[0].getAsString();
				String extraData = args[1].getAsString();
				
				try {					
					
					// Cleared before launching so the check below starts from a known state;
					// TranslucentActivity sets it when starting the purchase flow throws.
					TranslucentActivity.isErrorExist = false;
					
					Intent i = new Intent();
					i.setClass(theActivity, TranslucentActivity.class);
					i.putExtra("ProductId", strProductId);
					i.putExtra("extraData", extraData);	
					theActivity.startActivity(i);
				} catch (Exception e) {
					return FREObject.newObject(1);
				}
				
				// Returns 1 if launching failed or the flag was set, otherwise 0; the purchase
				// outcome itself arrives later as a status event.
				if (TranslucentActivity.isErrorExist)	
					return FREObject.newObject(1);
				else
					return FREObject.newObject(0);
			}
		});
		functionMap.put("queryInventory", new FunctionHelper() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception {
				Log.d(TAG,"call queryInventory");
				// The result goes to the listener below instead of being returned.
				mHelper.queryInventoryAsync(false, null, mReceivedInventoryListener);			    
				return null;
			}
			IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		            Log.d(TAG, "Query inventory finished.");
		            
		            if (result.isFailure()) {
		                Log.d(TAG, "Failed to query inventory: " + result);
		            } else {
		            	Log.d(TAG, "Success to query inventory: " + result);
		            	// Each owned purchase becomes its own PRODUCT_HANDLE event tagged owned; a
		            	// failed query sends nothing to the script.
		            	List<Purchase> thePurchaseList = inventory.getAllPurchases();
		            	for (Iterator<Purchase> itor = thePurchaseList.iterator(); itor.hasNext();) {
		            		Purchase thePurchase = itor.next();		            		
		            		InappPayExtension.dispatchStatusEventAsync(thePurchase, "owned");
		            	}
		            }
		            
		            Log.d(TAG, "End query inventory flow.");
		        }
		    };
			
		});	
		
		functionMap.put("doConsume", new FunctionHelper() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] args) throws Exception {
				Log.d(TAG,"call doConsume");
				// Arguments in order: item type, original purchase JSON, signature and a retry
				// flag; the purchase is rebuilt from them rather than looked up.
				String itemType = args[0].getAsString();
		    	String jsonPurchaseInfo = args[1].getAsString();
		    	String signature = args[2].getAsString();
		    	Purchase thePurchase = new Purchase(itemType, jsonPurchaseInfo, signature);
		    	thePurchase.isReTry = args[3].getAsBool();
		    	mHelper.consumeAsync(thePurchase, onConsumeFinishedListener);
		    	return null;
			}
			
			IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		        public void onConsumeFinished(Purchase purchase, IabResult result) {
		            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		            
		            if (result.isSuccess()) {
		            	Log.d(TAG, "Consumption successful. Provisioning.");
		            }
		            else {
		            	Log.d(TAG, "Error while consuming: " + result);
		            	// A failed consumption is sent back tagged consume only when the caller
		            	// set the retry flag; successes produce no event.
		            	if (purchase.isReTry) {
		            		InappPayExtension.dispatchStatusEventAsync(purchase, "consume");
		            	}
		            }
		            
		            Log.d(TAG, "End consumption flow.");
		        }
		    };
		});
		
		return functionMap;
	}


}
