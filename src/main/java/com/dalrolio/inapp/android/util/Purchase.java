/*
 * Wraps one purchase record: the item type, raw JSON and signature are kept exactly as passed in,
 * and the SKU and token are read out of that JSON once, at construction.
 */
package com.dalrolio.inapp.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mItemType;
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;
	public boolean isReTry = false;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Malformed JSON makes the constructor throw JSONException; optString gives an empty
		// string, not null, when productId or purchaseToken is missing.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson;
	}
}
