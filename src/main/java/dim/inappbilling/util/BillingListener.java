/*
 * Callback that BillingHelper calls with each purchase check's result.
 */
package dim.inappbilling.util;

/**
 * Told once the purchase check has answered.
 */
public interface BillingListener {
	public void onPurchaseChecked(boolean adFree);
}
