package com.dalrolio.inapp.android.util;

import android.text.TextUtils;

public class Security {
	
	// Only checks that signed data and signature are present; the signature itself is not verified.
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
	  	if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
	        return false;
	    }
		return true;
	}
}
