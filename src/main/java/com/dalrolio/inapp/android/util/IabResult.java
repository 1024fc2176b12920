/*
 * Holds a billing response code and its message; success means the code equals IabHelper's OK
 * constant, and every other code counts as failure.
 */
package com.dalrolio.inapp.android.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult(response " + mResponse + "): " + mMessage;
	}
}
