/*
 * Binds Google Play's billing service and wraps four jobs over it: setup checks in-app and
 * subscription support, a purchase flow is started for an activity result, owned purchases are
 * listed page by page, and an in-app item is consumed. startSetup must connect before the other
 * calls, since they use mService; launchPurchaseFlow throws without it, while the async calls turn
 * its absence into an error result. The purchase flow keeps its request code, listener and item
 * type in fields until handleActivityResult reads them, so one flow is tracked at a time.
 * Inventory queries and consumption run the blocking service calls on a new thread and post the
 * listener to the main looper.
 */
package com.dalrolio.inapp.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3). Listeners of the async calls are called on
 * the main thread.
 */
public class IabHelper {
	/**
	 * Used by logDebug and by queryPurchases, whose verification failures are logged even with
	 * debug logging off.
	 */
	public static final String TAG = "IabHelper";
	/**
	 * Passed as the API version to every service call.
	 */
	public static final int API_VERSION = 3;
	// Response codes of the billing service
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * handleActivityResult also reports this when the activity result isn't OK but the response
	 * code is.
	 */
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// The helper's own failures
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Set from getApplicationContext in the constructor; binding, unbinding and the package name
	 * all use it.
	 */
	Context mContext;
	/**
	 * Bound to the main looper so results from worker threads reach listeners on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	/**
	 * False until setup's subs check passes, so before that subscription flows are refused and
	 * subscription queries skipped.
	 */
	boolean mSubscriptionsSupported = false;
	/**
	 * Set when the service connects, cleared on disconnect or dispose; null means not set up.
	 */
	IInAppBillingService mService;
	/**
	 * Kept so dispose can unbind; null when binding failed or after dispose.
	 */
	ServiceConnection mServiceConn;
	// The purchase flow under way
	int mRequestCode;
	/**
	 * Stored with the buy intent so handleActivityResult builds the Purchase with the right type.
	 */
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * Arguments come purchase first, then result, unlike the other listeners.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Binding the billing service.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				IabResult result;
				try {
					// The in-app check alone decides the result; the subs check only sets the
					// flag, so in-app 0 and subs 3 give a successful setup without subscriptions.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
							: "In-app billing version 3 is not supported for " + packageName + ".");
				} catch (Exception e) {
					// If the first check throws, mSubscriptionsSupported keeps its earlier value.
					result = new IabResult(IABHELPER_ERROR, "Billing service failed: " + e);
				}
				logDebug("Setup finished: " + result + ", subscriptions supported: " + mSubscriptionsSupported);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		// The package is set so only the Play Store app answers the bind; newer Android refuses
		// implicit service intents.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A false return means nothing will connect, so the listener is called here,
		// synchronously, instead of from onServiceConnected.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on this device."));
		}
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	public void dispose() {
		logDebug("Disposing.");
		// Clearing the fields after unbinding makes a second dispose do nothing.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With no listener, handleActivityResult returns false for a flow that ends after dispose.
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Asks the service for a buy intent and starts it for a result; handleActivityResult gets that result. */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Unlike the async calls, a missing service here is thrown, not reported to the listener.
		if (mService == null) throw new IllegalStateException("IabHelper is not set up.");
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		logDebug("Buying " + sku + " (" + itemType + ")");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			// Bundle.getInt yields 0, which is OK, when the key is absent.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once a buy intent exists, so a refused request leaves the previous
			// flow's fields.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The result comes to the activity's onActivityResult, which must pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to start the purchase flow: " + e), null);
		}
	}

	/** Hands the result of the buy intent to the purchase listener; false when it isn't that result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code means some other activity result, which the caller handles itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		// A missing RESPONSE_CODE extra counts as OK, while missing data counts as an error.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A non-OK activity result with an OK response, such as RESULT_CANCELED, is reported
			// as USER_CANCELED; otherwise the service's code is kept.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
					"Purchase not made (result code " + resultCode + ").");
		} else if (!Security.verifyPurchase(null, purchaseData, signature)) { // IabHelper(Context) is given no public key
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchaseData);
		} else {
			try {
				// Anything the Purchase constructor throws becomes IABHELPER_ERROR with a null
				// purchase.
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_ERROR, "Bad purchase data: " + purchaseData);
			}
		}
		// Every path past the request-code check reaches here, with a null purchase unless the
		// purchase succeeded.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the owned purchases (in-app items, and subscriptions when supported); SKU details are not asked for. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				// Subscriptions are queried only after the in-app query succeeded; a failure
				// returns that result with the inventory as filled so far.
				IabResult result = queryPurchases(inventory, ITEM_TYPE_INAPP);
				if (result.isSuccess() && mSubscriptionsSupported) result = queryPurchases(inventory, ITEM_TYPE_SUBS);
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inventory, String itemType) {
		try {
			String continueToken = null;
			do {
				// Purchases come in pages: each call is passed the token the previous page
				// returned, starting from null, until none comes back.
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
				int response = owned.getInt("RESPONSE_CODE");
				// Purchases added from earlier pages stay in the inventory when a later page
				// fails.
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Failed to list owned " + itemType + " items.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++) {
					// Purchases failing verification are dropped from the inventory while the
					// result stays OK.
					if (Security.verifyPurchase(null, data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
					} else {
						Log.d(TAG, "Signature verification failed, purchase left out: " + data.get(i));
					}
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
		} catch (Exception e) {
			// Any exception, including a null service before setup, becomes IABHELPER_ERROR.
			return new IabResult(IABHELPER_ERROR, "Failed to query inventory: " + e);
		}
	}

	/** Consumes an in-app item by its purchase token. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// Only in-app items with a token are consumed; anything else is refused without
				// calling the service.
				if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()) || TextUtils.isEmpty(purchase.getToken())) {
					result = new IabResult(IABHELPER_ERROR, "Can't consume " + purchase);
				} else {
					try {
						// The service's code is passed through as the result, OK or not.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Failed to consume ") + purchase.getSku());
					} catch (Exception e) {
						result = new IabResult(IABHELPER_ERROR, "Failed to consume " + purchase.getSku() + ": " + e);
					}
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}
}
