/*
 * Stand-in for Google Play's in-app billing service (not served here). Every item is unpaid
 * until a test's own call to markPurchased marks it bought; getBuyIntent gives the intent of a
 * purchase screen, which no app here answers.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class InAppBillingService {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final SharedPreferences purchases;

	private InAppBillingService(Context context) {
		purchases = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
	}

	public static InAppBillingService connect(Context context) {
		return new InAppBillingService(context);
	}

	/**
	 * Reads only this app's own preference file, unlike Google Play billing, which asks the Play
	 * Store.
	 */
	public boolean isPurchased(String sku) {
		return purchases.getBoolean(sku, false);
	}

	public Intent getBuyIntent(String sku) {
		return new Intent(ACTION_PURCHASE).putExtra("sku", sku);
	}

	public void markPurchased(String sku) {
		purchases.edit().putBoolean(sku, true).commit();
	}
}
