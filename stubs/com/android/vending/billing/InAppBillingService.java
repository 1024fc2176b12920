// Stand-in for Google Play's in-app billing service (version 3) and its buy screen: it answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Billing is supported (in-app items and subscriptions), nothing is owned, every buy is cancelled and a
 * consume finds no item, until a test's own call puts an item on sale (sell) or gives the app one (hold).
 * A bought item is owned until it is consumed. Purchase data is signed with a key of the service's own.
 */
public class InAppBillingService extends Service {
	public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	/** The service last created: the one the app binds. */
	static InAppBillingService running;
	final Set<String> forSale = new HashSet<String>();
	/** Owned purchases: {type, sku, data, signature, token, packageName}. */
	final List<String[]> owned = new ArrayList<String[]>();
	KeyPair key;

	/** Only tests call this: puts an item on sale, so that buying it is paid. */
	public static void sell(String sku) {
		running.forSale.add(sku);
	}

	/** Only tests call this: the app owns one item of this type, as if bought. */
	public static void hold(String type, String sku) throws Exception {
		running.purchase(running.getPackageName(), type, sku, "");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
	}

	synchronized String[] purchase(String packageName, String type, String sku, String payload) throws Exception {
		if (key == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			key = generator.generateKeyPair();
		}
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("packageName", packageName).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String[] purchase = {type, sku, data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token, packageName};
		owned.add(purchase);
		return purchase;
	}

	synchronized String[] find(String packageName, String key, int index) {
		for (String[] purchase : owned) {
			if (purchase[5].equals(packageName) && purchase[index].equals(key)) {
				return purchase;
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle answer = new Bundle();
				int response = isBillingSupported(apiVersion, packageName, type);
				if (response == 0 && find(packageName, sku, 1) != null) {
					response = 7; // already owned
				}
				answer.putInt("RESPONSE_CODE", response);
				if (response == 0) {
					Intent buy = new Intent(InAppBillingService.this, BuyActivity.class).putExtra("packageName", packageName)
							.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
					answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				}
				return answer;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
				synchronized (InAppBillingService.this) {
					for (String[] purchase : owned) {
						if (purchase[0].equals(type) && purchase[5].equals(packageName)) {
							skus.add(purchase[1]);
							data.add(purchase[2]);
							signatures.add(purchase[3]);
						}
					}
				}
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return answer;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (InAppBillingService.this) {
					String[] purchase = find(packageName, purchaseToken, 4);
					if (purchase == null || !"inapp".equals(purchase[0])) {
						return 8; // not owned
					}
					owned.remove(purchase);
					return 0;
				}
			}
		};
	}

	/** The buy screen: pays for an item on sale, the user cancels any other. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent buy = getIntent();
			String sku = buy.getStringExtra("sku");
			try {
				if (running == null || !running.forSale.contains(sku)) {
					setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
				} else {
					String[] purchase = running.purchase(buy.getStringExtra("packageName"), buy.getStringExtra("type"), sku,
							buy.getStringExtra("developerPayload"));
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", purchase[2]).putExtra("INAPP_DATA_SIGNATURE", purchase[3]));
				}
			} catch (Exception e) {
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)); // error
			}
			finish();
		}
	}
}
