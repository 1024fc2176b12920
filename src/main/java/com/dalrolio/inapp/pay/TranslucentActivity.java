/*
 * Short-lived activity that runs one purchase flow on top of the app: it reads the product id and
 * extra data from its intent, starts the flow through the shared helper in
 * InappPayContext.Instance, and closes itself once the billing result comes back through
 * onActivityResult. The listeners turn a successful result into a PRODUCT_HANDLE event; failures
 * are only logged.
 */
package com.dalrolio.inapp.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.inapp.android.util.IabHelper;
import com.dalrolio.inapp.android.util.IabResult;
import com.dalrolio.inapp.android.util.Purchase;

import java.security.SecureRandom;

public class TranslucentActivity extends Activity {

	public static final String TAG = "InappPay";
	/**
	 * Shared with the doPurchase function; set here when starting the flow throws.
	 */
	public static boolean isErrorExist = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(InappPayContext.Instance.getResourceId("layout.activity_layer"));
	
		isErrorExist = false;
		Intent intent = getIntent();
		final String strProductId = intent.getStringExtra("ProductId");
		final String extraData = intent.getStringExtra("extraData");
		  
		int requestCode = RANDOM.nextInt();
		Log.d(TAG, "ProductId, "+strProductId);
		Log.d(TAG, "extra, "+extraData);
		// Dividing before negating keeps the code non-negative without overflow: negating
		// Integer.MIN_VALUE gives itself, but -2147483648/1000 is -2147483, which flips to
		// 2147483.
		requestCode = requestCode/1000;
		if(requestCode<0) requestCode=-requestCode;
		Log.d(TAG, "requestCode, "+requestCode);
		try {
			// Any product id containing vip is bought as a subscription; all others use the
			// one-time purchase flow.
			if (strProductId.indexOf("vip") >= 0) {
				InappPayContext.Instance.mHelper.launchSubscriptionPurchaseFlow(this, strProductId, requestCode, mSubscribeFinishedListener, extraData);
			}
			else {
				InappPayContext.Instance.mHelper.launchPurchaseFlow(this, strProductId, requestCode, mPurchaseFinishedListener, extraData);
			}
		} catch (Exception e) {
			Log.d(TAG,String.valueOf(e.getMessage()));
			isErrorExist = true;
			finish();
		}
		
	}
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        if (result.isFailure()) {
	        	Log.d(TAG, "Error purchasing: " + result);
	        }
	        else {
	        	Log.d(TAG, "Success purchasing: " + result);
	        	InappPayExtension.dispatchStatusEventAsync(purchase, "purchase");
	        }
	            	
	        Log.d(TAG, "End purchasing flow.");
	    }
	};
	
	IabHelper.OnIabPurchaseFinishedListener mSubscribeFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Subscription Purchase finished: " + result + ", purchase: " + purchase);

	        if (result.isFailure()) {
	        	Log.d(TAG, "Error Subscription purchasing: " + result);
	        }
	        else {
	        	Log.d(TAG, "Success Subscription purchasing: " + result);
	        	// Tagged Subscription so the script can tell it from a one-time purchase tagged
	        	// purchase.
	        	InappPayExtension.dispatchStatusEventAsync(purchase, "Subscription");
	        }
	            	
	        Log.d(TAG, "End Subscription purchasing flow.");
	    }
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("debug", "onActivityResult("+requestCode+"," + resultCode + "," + data);
	    // The helper gets the first chance to handle the billing result; the activity finishes
	    // either way so the translucent layer is closed after the flow.
	    if (!InappPayContext.Instance.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d("debug", "onActivityResult handled by IabHelper.");
	    }
	    
	    finish();
	}
	
}
