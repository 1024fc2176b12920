/*
 * Collects purchases added from within the package and returns copies of the list, so changes to a
 * returned list do not reach the stored one.
 */
package com.dalrolio.inapp.android.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
